/*
 * Opens an old SQLite log database read-only from external storage and copies its CACHE_DATA,
 * DOWNLOAD_EVENT and BASE_INFO rows into CacheRecord, ActionRecord and SessionInfo objects. Each
 * getter opens the file afresh through open, reads every row and closes the database in finally,
 * so no handle outlives a call. A missing file, a failed open or a query error gives an empty or
 * partial list instead of an exception.
 */
package com.evvanix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.c.storage.StorageUtils;
import com.evvanix.config.DbConfig;
import com.task.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the old log database that an earlier version kept on external storage, in the
 * ".<package>" folder or else in ".android", so CacheManager.processQueue can move its rows.
 */
public final class OldLogDbReader {

    private static OldLogDbReader instance = null;

    private Context context;

    private OldLogDbReader(Context context) {
        this.context = context;
    }

    /**
     * Lazily created singleton: the context of the first call is kept for good, and contexts
     * passed later are ignored.
     */
    public static synchronized OldLogDbReader getInstance(Context context) {
        if (instance == null) {
            instance = new OldLogDbReader(context);
        }
        return instance;
    }

    /**
     * Rows come in ascending _ID order. _ID is not copied, so every record keeps rowId 0 and the
     * sending flag "0", and postBatch will never delete them by id.
     */
    public final List<CacheRecord> getCacheData() {
        List<CacheRecord> list = new ArrayList<CacheRecord>();
        SQLiteDatabase db = open();
        if (db == null) {
            return list;
        }
        try {
            Cursor c = db.query("CACHE_DATA", new String[] { "_ID", "content", "content_type" },
                    null, null, null, null, "_ID ASC");
            while (c.moveToNext()) {
                CacheRecord record = new CacheRecord();
                record.content = c.getString(1);
                record.contentType = c.getString(2);
                list.add(record);
            }
            c.close();
        } catch (Exception e) {
            DebugLog.error("OldLogDbReader.getCacheData()", "" + e.getMessage());
        } finally {
            // Closes the database on success and on failure alike.
            db.close();
        }
        return list;
    }

    public final List<ActionRecord> getDownloadEvents() {
        List<ActionRecord> list = new ArrayList<ActionRecord>();
        SQLiteDatabase db = open();
        if (db == null) {
            return list;
        }
        try {
            // Every column of OldDownloadEventColumns is selected, and each value is then found by
            // name with getColumnIndex, so the order of that array does not matter.
            Cursor c = db.query("DOWNLOAD_EVENT", OldDownloadEventColumns.columnNames,
                    null, null, null, null, "_ID ASC");
            while (c.moveToNext()) {
                // downloadover, lastModule, isUpgrade, docId, debugInfo and rowId are left unset,
                // because the old table has no such columns or they are not read.
                ActionRecord record = new ActionRecord();
                record.uuid = c.getString(c.getColumnIndex("uuid"));
                record.eventNumber = c.getString(c.getColumnIndex("event_number"));
                record.cloudId = c.getString(c.getColumnIndex("cloud_id"));
                record.fromModule = c.getString(c.getColumnIndex("fromModule"));
                record.packageName = c.getString(c.getColumnIndex("package_name"));
                record.resType = c.getString(c.getColumnIndex("res_type"));
                record.airpushType = c.getString(c.getColumnIndex("airpush_type"));
                record.pushId = c.getString(c.getColumnIndex("push_id"));
                record.versionCode = c.getLong(c.getColumnIndex("version_code"));
                list.add(record);
            }
            c.close();
        } catch (Exception e) {
            DebugLog.error("OldLogDbReader.getDownloadEvents()", "" + e.getMessage());
        } finally {
            db.close();
        }
        return list;
    }

    public final List<SessionInfo> getSessionInfos() {
        List<SessionInfo> list = new ArrayList<SessionInfo>();
        SQLiteDatabase db = open();
        if (db == null) {
            return list;
        }
        try {
            // No sort order is given, so rows arrive in the table's storage order. Values are read
            // by position: 0 is session_id and 1 is last_push_id.
            Cursor c = db.query("BASE_INFO", new String[] { "session_id", "last_push_id" },
                    null, null, null, null, null);
            while (c.moveToNext()) {
                SessionInfo info = new SessionInfo();
                info.sessionId = c.getString(0);
                info.lastPushId = c.getString(1);
                list.add(info);
            }
            c.close();
        } catch (Exception e) {
            DebugLog.error("OldLogDbReader.getSessionInfos()", "" + e.getMessage());
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * Looks first in the dot-prefixed folder named after this app's package, e.g.
     * ".com.example.app", and then in ".android". It returns null when neither file exists or
     * opening fails.
     */
    private SQLiteDatabase open() {
        File file = new File(StorageUtils.getDirectory("." + context.getPackageName()),
                DbConfig.dbFileName);
        if (!file.exists()) {
            file = new File(StorageUtils.getDirectory(".android"), DbConfig.dbFileName);
        }
        if (!file.exists()) {
            return null;
        }
        try {
            // Opened read-only, so this reader never changes the old file.
            return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            DebugLog.error("OldLogDbReader.open()", "" + e.getMessage());
            return null;
        }
    }
}
