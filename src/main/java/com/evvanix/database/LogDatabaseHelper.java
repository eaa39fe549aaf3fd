/*
 * Opens the SQLite database behind the log tables, choosing where its file lives from the app's
 * version code and whether external storage is mounted. One helper, made on the first getInstance
 * call, hands that path and DbConfig.databaseVersion to SQLiteOpenHelper. That class then runs
 * onCreate for a new database or onUpgrade when the stored version is lower. onCreate makes the
 * three tables, and onUpgrade adds to the download event table whichever of four later columns the
 * read column list lacks.
 */
package com.evvanix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.c.storage.StorageUtils;
import com.evvanix.config.DbConfig;
import com.evvanix.schema.DownloadEventColumns;
import com.evvanix.settings.SettingsUtils;
import com.task.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class LogDatabaseHelper extends SQLiteOpenHelper
{
  private static String TAG = "UULogProvider";

  private static LogDatabaseHelper instance = null;

  private LogDatabaseHelper(Context context)
  {
    // The path is resolved in the super call, so any folder creation and file move happen as the
    // helper is built, before the database is first opened.
    super(context, resolveDatabasePath(context), null, DbConfig.databaseVersion);

  }

  public static synchronized LogDatabaseHelper getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new LogDatabaseHelper(context);
    }
    return instance;
  }

  // Below 50000000 the database lives on external storage while it is mounted, otherwise in the
  // app's database directory; an old copy under the package's external folder is moved over once.
  private static String resolveDatabasePath(Context context)
  {
		int versionCode = 0;
		try {
			// A missing or non-numeric version code falls back to 0 and so takes the lower branch.
			versionCode = Integer.parseInt(SettingsUtils.getVersionCode(context));
		} catch (Exception e) {
			e.printStackTrace();
			versionCode = 0;
		}
		if (versionCode < 50000000) {
			if (StorageUtils.isStorageAvailable()) {
				File databaseDir = StorageUtils.getDirectory(".android");
				File databaseFile = new File(databaseDir, DbConfig.dbFileName);
				if (!databaseDir.exists()) {
					databaseDir.mkdirs();
				}
				// The move from the old location runs only while the new file is absent, so an
				// existing database is never overwritten; the empty file is created first as the
				// copy target.
				if (!databaseFile.exists()) {
					try {
						databaseFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					File oldDir = StorageUtils.getDirectory("." + context.getPackageName());
					File oldFile = new File(oldDir, DbConfig.dbFileName);
					if (oldFile.exists()) {
						StorageUtils.copyFile(oldFile, databaseFile);
						oldFile.delete();
					}
				}
				return databaseFile.getPath();
			}
			// Without mounted storage the app's own database path is used and nothing is moved.
			return context.getDatabasePath(DbConfig.dbFileName).getPath();
		}
		File dbFile = context.getDatabasePath(DbConfig.dbFileName);
		File dbDir = dbFile.getParentFile();
		if (!dbDir.exists()) {
			dbDir.mkdirs();
		}
		// Here the target is internal, but the old copy is looked for on external storage, so the
		// move is tried only while that storage is mounted.
		if (StorageUtils.isStorageAvailable() && !dbFile.exists()) {
			try {
				dbFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			File oldDirFile = StorageUtils.getDirectory("." + context.getPackageName());
			File oldDbFile = new File(oldDirFile, DbConfig.dbFileName);
			if (oldDbFile.exists()) {
				StorageUtils.copyFile(oldDbFile, dbFile);
				oldDbFile.delete();
			}
		}
		return dbFile.getPath();
  }

  @Override
  public final void onCreate(SQLiteDatabase db)
  {
    // IF NOT EXISTS lets these statements run against a file that already holds the tables.
    db.execSQL("CREATE TABLE IF NOT EXISTS CACHE_DATA (_ID integer primary key autoincrement, content text,content_type text,sending text);");
    // version_code is a text column, which is why callers bind version codes as strings.
    db.execSQL("CREATE TABLE IF NOT EXISTS DOWNLOAD_EVENT (_ID integer primary key autoincrement, uuid text,event_number text,fromModule text,package_name text,version_code text,res_type text,airpush_type text,push_id text,cloud_id text,downloadover text,last_module text,is_upgrade integer,doc_id text);");
    db.execSQL("CREATE TABLE IF NOT EXISTS BASE_INFO (_ID integer primary key autoincrement, session_id text,last_push_id text);");
  }

  @Override
  public final void onOpen(SQLiteDatabase db)
  {
    super.onOpen(db);
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    DebugLog.debug("UULogDbHelper.onUpgrade() ", "oldVersion : " + oldVersion + " newVersion: " + newVersion);
    // Index 1 of each returned row is taken as a column name, and each missing name below gets its
    // own add statement.
    Cursor cursor = db.rawQuery(DownloadEventColumns.TABLE_INFO_SQL, null);
    if (cursor != null) {
	      ArrayList columns = new ArrayList();
	      if (cursor.moveToFirst())
	        do {
	          String column = cursor.getString(1);
	          DebugLog.debug("UULogDbHelper.onUpgrade() ", "coml: " + column);
	          columns.add(column);
	        }while (cursor.moveToNext());
	      // With no column names read, no change is made to the table.
	      if (columns.isEmpty())
	        DebugLog.debug("UULogDbHelper.onUpgrade() ", "comlumn is empty ");
	      else {
	        if (!columns.contains("downloadover"))
	        {
	          DebugLog.debug("UULogDbHelper.onUpgrade() ", "execute: " + DownloadEventColumns.ADD_DOWNLOADOVER_SQL);
	          db.execSQL(DownloadEventColumns.ADD_DOWNLOADOVER_SQL);
	        }
	        if (!columns.contains("last_module")) {
	          DebugLog.debug("UULogDbHelper.onUpgrade() ", "execute: " + DownloadEventColumns.ADD_LAST_MODULE_SQL);
	          db.execSQL(DownloadEventColumns.ADD_LAST_MODULE_SQL);
	        }
	        if (!columns.contains("is_upgrade"))
	        {
	          DebugLog.debug("UULogDbHelper.onUpgrade() ", "execute: " + DownloadEventColumns.ADD_IS_UPGRADE_SQL);
	          db.execSQL(DownloadEventColumns.ADD_IS_UPGRADE_SQL);
	        }
	        if (!columns.contains("doc_id"))
	        {
	          DebugLog.debug("UULogDbHelper.onUpgrade() ", "execute: " + DownloadEventColumns.ADD_DOC_ID_SQL);
	          db.execSQL(DownloadEventColumns.ADD_DOC_ID_SQL);
	        }
	      }
	      cursor.close();
    }
  }
}
