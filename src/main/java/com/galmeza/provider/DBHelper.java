/*
 * Opens the SQLite database behind the download table, as a process-wide singleton created on
 * first use. buildDatabasePath picks an external or app-private file location from the market app
 * id before the helper is built. onCreate creates APP_DOWNLOADER, keyed on package name and
 * version code. onUpgrade drops and recreates it whenever the version differs.
 * DownloadInfoProvider is the only shown user and runs all reads and writes through this helper.
 */
package com.galmeza.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galmeza.util.AppUtils;
import com.c.storage.StorageUtils;

import java.io.File;

/**
 * 数据库下载列表的帮助类
 * 
 */
public final class DBHelper extends SQLiteOpenHelper {
    /** 下载相关db单例 **/
    private static DBHelper instance;
    /** 上下文 **/
    private Context context = null;
    /**
     * Matches the table's composite primary key, which allows at most one row per package and
     * version.
     */
    private static final String[] keyColumns = { "PACKAGENAME", "VERSIONCODE" };

    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    private DBHelper(Context context) {
        // Version 100 is passed to SQLiteOpenHelper; an existing file with any other version goes
        // through onUpgrade and loses its rows.
        super(context, buildDatabasePath(context), null, 100);
        this.context = context;
    }

    /**
     * 获取单例
     * 
     * @param context  上下文
     * @return  DBHelper类
     */
    public static synchronized DBHelper getInstance(Context context) {
        // The first caller's context is kept for the life of the process, and later calls ignore
        // their argument.
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    /**
     * 获得应用DB存放的位置
     * 
     * @param context
     * @return
     */
    private static String buildDatabasePath(Context context) {

        String result = null ;
        int marketAppId = 0;

        // If the id is missing or not numeric, the exception is printed and marketAppId stays 0.
        try {
            marketAppId = Integer.parseInt(AppUtils.getMarketAppId(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 小于该值时放在外部存储，否则放在应用自己的数据库目录
        if (marketAppId < 50000000) {
            if (StorageUtils.isStorageAvailable()) {
                File directory = StorageUtils.getDirectory(".android");
                File file = new File(directory, "airPush_manager.db");
                result = file.getPath();
            } else {
                result = context.getDatabasePath("airPush_manager.db").getPath();
            }
        } else {
            result = context.getDatabasePath("airPush_manager.db").getPath();
        }

        return result;
    }

    /**
     * 创建DB
     * @param db
     */
    @Override
    public final void onCreate(final SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS APP_DOWNLOADER(ID text,APPNAME text,ICONURL text,TOTALSIZE text,PACKAGENAME text,PACKAGEURL text,VERSIONCODE integer,"
                        + "VERSIONAME text,RESTYPE text,FILEPATH text,AIRPUSH_ID text,REAL_APK_URL text,AIRPUSH_TYPE text,DOWN_LOAD_CONTROL text,"
                        + "PROGRESS integer, primary key ( PACKAGENAME,VERSIONCODE));");
    }

    /**
     * 更新db
     * 
     * @param db        数据库
     * @param oldVersion    以前的版本
     * @param newVersion    新增的版本
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Any version change, up or down, deletes every download record, since the table is
        // dropped before being recreated.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS APP_DOWNLOADER");
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS APP_DOWNLOADER(ID text,APPNAME text,ICONURL text,TOTALSIZE text,PACKAGENAME text,PACKAGEURL text,VERSIONCODE integer,"
                            + "VERSIONAME text,RESTYPE text,FILEPATH text,AIRPUSH_ID text,REAL_APK_URL text,AIRPUSH_TYPE text,DOWN_LOAD_CONTROL text,"
                            + "PROGRESS integer, primary key ( PACKAGENAME,VERSIONCODE));");

        }
    }

}
