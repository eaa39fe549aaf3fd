/*
 * Exposes the APP_DOWNLOADER table through a ContentProvider so that DownloadDao can read and
 * write it through the content resolver. Every operation runs against the whole table with the
 * caller's selection. The URI is used only to notify observers, and insert returns it with the new
 * row id appended. onCreate gets the shared DBHelper, and insert gets it again if it is still
 * unset. Queries attach the URI to the cursor, so registered ContentObservers such as
 * DownloadObserver learn of later writes.
 */
package com.galmeza.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

/**
 *      下载完成和未完成的信息provider
 *
 */
public class DownloadInfoProvider extends ContentProvider {

    /**
     * db的帮助类
     */
    private DBHelper dbHelper;
    /**
     * content匹配类定义
     */
    private static final UriMatcher URI_MATCHER;

    static
    {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // The path pattern ends in a numeric id; delete, insert, query and update never consult
        // this matcher.
        URI_MATCHER.addURI(".airpush.downloadinfoprovider", "airPushDownloadInfo/#", 1);
    }

    /**
     * 删除记录
     * @param uri
     * @param selection
     * @param selectionArgs
     * @return
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase sqlitedatabase = this.dbHelper.getWritableDatabase();
        int i = sqlitedatabase.delete("APP_DOWNLOADER", selection, selectionArgs);
        // Fires even when no row was removed, so observers also hear of deletes that changed
        // nothing.
        getContext().getContentResolver().notifyChange(uri, null);
        return i;
    }

    /**
     * 获得应用类型
     *
     * @param uri
     * @return
     */
    @Override
    public String getType(Uri uri) {
        // Returning null declares no MIME type for any URI.
        return null;
    }

    /**
     * 插入应用
     * @param uri
     * @param values
     * @return
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        //如果为null，获得db处理类
        if (this.dbHelper == null) {
            this.dbHelper = DBHelper.getInstance(getContext());
        }
        SQLiteDatabase sqlitedatabase = this.dbHelper.getWritableDatabase();
        long rowId = sqlitedatabase.insert("APP_DOWNLOADER", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // SQLiteDatabase.insert yields -1 on failure, which gives a URI ending in "-1", and
        // DownloadDao.insert turns that into a null result.
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * provider创建
     * @return 创建状态
     */
    @Override
    public boolean onCreate() {
        this.dbHelper = DBHelper.getInstance(getContext());
        return true;
    }

    /**
     * 查询列表数据
     * @param uri
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        //判断columnName的正确性
        if(projection != null){
            // A null projection skips this check and returns every table column. Otherwise each
            // name must appear in DownloadColumns.columnNames. One unknown name rejects the whole
            // query with IllegalArgumentException.
            HashSet<String> columnSet = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> columnNameSet = new HashSet<String>(Arrays.asList(DownloadColumns.columnNames));
            if(!columnNameSet.containsAll(columnSet)){
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
        builder.setTables("APP_DOWNLOADER");
        SQLiteDatabase sqlitedatabase = dbHelper.getReadableDatabase();
        Cursor cursor = builder.query(sqlitedatabase, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for change notifications on this URI, which the notifyChange calls
        // in insert, update and delete trigger.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * 更新数据
     * @param uri
     * @param values
     * @param selection
     * @param selectionArgs
     * @return  更新的结果条数
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase sqlitedatabase = this.dbHelper.getWritableDatabase();
        int i = sqlitedatabase.update("APP_DOWNLOADER", values, selection, selectionArgs);
        // Notifies whether or not any row matched, so an updateProgress that changed nothing still
        // reaches observers.
        getContext().getContentResolver().notifyChange(uri, null);
        return i;
    }
}
