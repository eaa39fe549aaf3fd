/*
 * Reads and writes three tables (download events, queued log payloads and session base info)
 * through content providers, never through SQLite directly. Each provider's authority is the app's
 * package name plus a fixed suffix. One instance, made on the first getInstance call, serves every
 * caller with the Context it was first given. Download events are keyed by package name and
 * version code: one insert adds a row, two updates change it, two getters read the first match,
 * and a delete removes it. Payloads are queued, read back at most ten at a time and deleted by id,
 * while base info holds a session id and last push id until cleared.
 */
package com.evvanix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.c.storage.StorageUtils;
import com.task.DebugLog;

import java.util.ArrayList;
import java.util.List;

public final class LogDataStore {
  private static LogDataStore instance;
  /**
   * Kept for the life of the singleton; every provider call and the package name used in each URI
   * come from it.
   */
  private Context context;

  private LogDataStore(Context context)
  {
    this.context = null;

    this.context = context;
  }

  /**
   * Only the Context from the first call is kept; later calls get the same instance and their
   * argument is ignored. The lock stops two threads from each creating one.
   */
  public static synchronized LogDataStore getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new LogDataStore(context);
    }

    return instance;
  }

  private Uri buildUri(String authoritySuffix, String path)
  {
    return Uri.parse("content://" + this.context.getPackageName() + authoritySuffix + "/" + path);
  }

  /**
   * Finds a row for the package whose downloadover column is the text "1", as set through
   * updateDownloadOver; unlike getDownloadEvent the version code plays no part, so the first such
   * row of any version is returned, or null when none matches or no cursor comes back.
   */
  public final ActionRecord getFinishedDownloadEvent(String packageName)
  {
    ActionRecord record = null;
    String selection = "package_name = ? and " + "downloadover" + "= '" + "1" + "'";
    String[] selectionArgs = { String.valueOf(packageName) };
    Cursor cursor = 
      this.context.getContentResolver().query(
      buildUri(".log.downloadeventprovider", "downloadevent"), null, 
      selection, selectionArgs, null);
    // Only the first matching row is read; on an empty result moveToFirst is false and null is
    // returned.
    if (cursor != null && cursor.moveToFirst())
    {
      record = new ActionRecord();
      // Columns are looked up by name because the null projection asks the provider for all
      // columns in whatever order it keeps them.
      record.rowId = 
        cursor.getLong(cursor.getColumnIndex("_ID"));
      record.cloudId = 
        cursor.getString(cursor.getColumnIndex("cloud_id"));
      record.eventNumber = 
        cursor.getString(cursor
        .getColumnIndex("event_number"));
      record.fromModule = 
        cursor.getString(cursor
        .getColumnIndex("fromModule"));
      record.packageName = 
        cursor.getString(cursor
        .getColumnIndex("package_name"));
      record.uuid = 
        cursor.getString(cursor
        .getColumnIndex("uuid"));
      record.resType = 
        cursor.getString(cursor
        .getColumnIndex("res_type"));
      record.airpushType = 
        cursor.getString(cursor
        .getColumnIndex("airpush_type"));
      record.pushId = 
        cursor.getString(cursor
        .getColumnIndex("push_id"));
      record.versionCode = 
        cursor.getLong(cursor
        .getColumnIndex("version_code"));
      record.downloadover = 
        cursor.getString(cursor
        .getColumnIndex("downloadover"));
      record.lastModule = 
        cursor.getString(cursor
        .getColumnIndex("last_module"));
      record.isUpgrade = 
        cursor.getInt(cursor
        .getColumnIndex("is_upgrade"));
      record.docId = 
        cursor.getString(cursor
        .getColumnIndex("doc_id"));
    }
    if (cursor != null)
      cursor.close();

    return record;
  }

  /**
   * Matches both package name and version code, with the version passed as text and bound against
   * the text column version_code. Any exception is logged and the method returns what it had
   * built, null if no row was reached.
   */
  public final ActionRecord getDownloadEvent(String packageName, String versionCode)
  {
    ActionRecord record = null;
    String selection = "package_name = ?" + " AND " + "version_code" + " = ?";
    String[] selectionArgs = { String.valueOf(packageName), String.valueOf(versionCode) };
    Cursor cursor = null;
    try
    {
      cursor = 
        this.context.getContentResolver().query(
        buildUri(".log.downloadeventprovider", "downloadevent"), null, 
        selection, selectionArgs, null);

      if (cursor == null) {
        if (cursor != null)
        {
          cursor.close();
        }

        return null;
      }

      if (cursor.moveToFirst())
      {
        record = new ActionRecord();
        record.rowId = 
          cursor.getLong(cursor.getColumnIndex("_ID"));
        record.cloudId = 
          cursor.getString(cursor.getColumnIndex("cloud_id"));
        record.eventNumber = 
          cursor.getString(cursor
          .getColumnIndex("event_number"));
        record.fromModule = 
          cursor.getString(cursor
          .getColumnIndex("fromModule"));
        record.packageName = 
          cursor.getString(cursor
          .getColumnIndex("package_name"));
        record.uuid = 
          cursor.getString(cursor
          .getColumnIndex("uuid"));
        record.resType = 
          cursor.getString(cursor
          .getColumnIndex("res_type"));
        record.airpushType = 
          cursor.getString(cursor
          .getColumnIndex("airpush_type"));
        record.pushId = 
          cursor.getString(cursor
          .getColumnIndex("push_id"));
        record.versionCode = 
          cursor.getLong(cursor
          .getColumnIndex("version_code"));
        record.downloadover = 
          cursor.getString(cursor
          .getColumnIndex("downloadover"));
        record.lastModule = 
          cursor.getString(cursor
          .getColumnIndex("last_module"));
        record.isUpgrade = 
          cursor.getInt(cursor
          .getColumnIndex("is_upgrade"));
        record.docId = 
          cursor.getString(cursor
          .getColumnIndex("doc_id"));
      }
    }
    catch (Exception e)
    {
      DebugLog.info("NewDbHelper", "" + e.getMessage());
    }
    finally {
      // Runs on every path, including the early return, so the cursor is never left open.
      if (cursor != null)
      {
        cursor.close();
      }
    }

    return record;
  }

  /**
   * Collects up to ten rows whose sending column is "0", lowest id first, each carrying only
   * rowId, content and contentType. On an exception the error is logged and the rows gathered so
   * far are returned, an empty list if none.
   */
  public final List<CacheRecord> getUnsentCacheData()
  {
    ArrayList records = new ArrayList();

    Cursor cursor = null;
    try {
      String selection = "sending" + " ='" + "0" + "'";
      // The limit travels inside the sort-order argument, giving "_id ASC  LIMIT 10", as this
      // query call has no separate limit parameter.
      cursor = this.context.getContentResolver().query(
        buildUri(".log.cachedataprovider", "cachedata"), null, selection, null, 
        "_id" + " ASC " + " LIMIT " + 10);

      while (cursor.moveToNext())
      {
        CacheRecord cacheRecord = new CacheRecord();
        cacheRecord.rowId = 
          cursor.getLong(cursor.getColumnIndex("_ID"));
        cacheRecord.content = 
          cursor.getString(cursor
          .getColumnIndex("content"));
        cacheRecord.contentType = 
          cursor.getString(cursor
          .getColumnIndex("content_type"));
        records.add(cacheRecord);
      }
    }
    catch (Exception e) {
      DebugLog.info("NewDbHelper", "" + StorageUtils.getStackTraceString(e));
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return records;
  }

  /**
   * Copies every field of the record into a new download event row; success means the provider
   * returned a non-null Uri for it.
   */
  public final boolean insertDownloadEvent(ActionRecord record)
  {
    ContentValues values = new ContentValues();
    values.put("uuid", record.uuid);
    values.put("event_number", record.eventNumber);
    values.put("cloud_id", record.cloudId);
    values.put("res_type", record.resType);
    values.put("fromModule", record.fromModule);
    values.put("package_name", record.packageName);
    values.put("version_code", Long.valueOf(record.versionCode));
    values.put("airpush_type", record.airpushType);
    values.put("push_id", record.pushId);
    values.put("downloadover", record.downloadover);
    values.put("last_module", record.lastModule);
    values.put("is_upgrade", Integer.valueOf(record.isUpgrade));
    values.put("doc_id", record.docId);

    Uri uri = this.context.getContentResolver().insert(
      buildUri(".log.downloadeventprovider", "downloadevent"), 
      values);

    return uri != null;
  }

  /**
   * Success requires a returned Uri whose last path segment parses to an id other than -1; a
   * segment that is not a number makes Long.parseLong throw, and nothing here catches it.
   */
  public final boolean insertBaseInfo(SessionInfo sessionInfo)
  {
    ContentValues values = new ContentValues();
    values.put("session_id", sessionInfo.sessionId);
    values.put("last_push_id", sessionInfo.lastPushId);
    Uri uri = 
      this.context.getContentResolver().insert(
      buildUri(".log.baseinfoprovider", "baseinfo"), values);

    if (uri == null)
      return false;
    long rowId = Long.parseLong(uri.getLastPathSegment());
    return rowId != -1L;
  }

  /**
   * Writes last module, push type, push id, uuid, cloud id and doc id onto every row matching the
   * package name and version code in eventValues, leaving downloadover and the event number as
   * they are. Returns true when at least one row changed; exceptions are logged and give false.
   */
  public final boolean updateDownloadEvent(DownloadEventValues eventValues, String uuid, String cloudId) {
    boolean updated = false;
    try
    {
      ContentValues values = new ContentValues();
      values.put("last_module", eventValues.lastModule);

      values.put("airpush_type", eventValues.airpushType);
      values.put("push_id", eventValues.pushId);
      values.put("uuid", uuid);
      values.put("cloud_id", cloudId);
      values.put("doc_id", eventValues.docId);
      String selection = "package_name" + "=?" + " AND " + "version_code" + " =?";
      // String.valueOf turns a null package name into the text "null", which is then bound like
      // any other value.
      String[] selectionArgs = { String.valueOf(eventValues.packageName), String.valueOf(eventValues.versionCode) };

      int count = this.context.getContentResolver().update(
        buildUri(".log.downloadeventprovider", "downloadevent"), 
        values, selection, selectionArgs);

      updated = count > 0; } catch (Exception e) {
      DebugLog.info("NewDbHelper", "" + StorageUtils.getStackTraceString(e));
    }
    return updated;
  }

  /**
   * The sending value is stored as given, and only rows holding "0" are later picked by
   * getUnsentCacheData. Success uses the same Uri id test as insertBaseInfo.
   */
  public final boolean insertCacheData(CacheRecord cacheRecord)
  {
    DebugLog.info("NewDbHelper.insertCacheData()", "cacheData:" + cacheRecord);
    DebugLog.info("NewDbHelper", 
      "insert cacahe data:" + cacheRecord.contentType + "-------" + cacheRecord.content);
    ContentValues values = new ContentValues();
    values.put("content_type", cacheRecord.contentType);
    values.put("content", cacheRecord.content);
    values.put("sending", cacheRecord.sending);
    Uri uri = 
      this.context.getContentResolver().insert(
      buildUri(".log.cachedataprovider", "cachedata"), values);

    if (uri == null)
      return false;
    long rowId = Long.parseLong(uri.getLastPathSegment());
    DebugLog.debug("NewDbHelper.insertCacheData()", "Insert Cache Data :" + cacheRecord.contentType + " URI :" + uri.getPath());
    return rowId != -1L;
  }

  /**
   * Removes every row for that package and version, the long version turned into decimal text to
   * match the text column. Only SQLiteException is caught; true means at least one row went.
   */
  public final boolean deleteDownloadEvent(String packageName, long versionCode)
  {
    String selection = "package_name = ?" + " AND " + "version_code" + " = ?";
    String[] selectionArgs = { String.valueOf(packageName), String.valueOf(versionCode) };
    try
    {
      int count = this.context.getContentResolver().delete(
        buildUri(".log.downloadeventprovider", "downloadevent"), selection, 
        selectionArgs);

      if (count > 0)
        return true;
    }
    catch (SQLiteException e)
    {
      DebugLog.info("NewDbHelper", "" + StorageUtils.getStackTraceString(e));
    }
    return false;
  }

  /**
   * Changes only downloadover on matching rows; storing "1" is what lets getFinishedDownloadEvent
   * find the row later.
   */
  public final boolean updateDownloadOver(String packageName, String versionCode, String downloadOver) {
    boolean updated = false;
    try {
      ContentValues values = new ContentValues();
      values.put("downloadover", downloadOver);

      String selection = "package_name" + "=?" + " AND " + "version_code" + " =?";
      String[] selectionArgs = { String.valueOf(packageName), String.valueOf(versionCode) };

      int count = this.context.getContentResolver().update(
        buildUri(".log.downloadeventprovider", "downloadevent"), 
        values, selection, selectionArgs);
      updated = count > 0;
    } catch (Exception e) {
      DebugLog.info("NewDbHelper", "" + StorageUtils.getStackTraceString(e)); }
    return updated;
  }

  /**
   * Asks for just the id, session id and last push id and reads the first row; null comes back
   * when the table is empty or the query throws.
   */
  public final SessionInfo getBaseInfo()
  {
    SessionInfo sessionInfo = null;
    Cursor cursor = null;
    try {
      cursor = 
        this.context.getContentResolver().query(
        buildUri(".log.baseinfoprovider", "baseinfo"), 
        new String[] { "_ID", "session_id", "last_push_id" }, null, 
        null, null);

      if (cursor.moveToFirst())
      {
        sessionInfo = new SessionInfo();
        sessionInfo.rowId = 
          cursor.getLong(cursor.getColumnIndex("_ID"));
        sessionInfo.sessionId = cursor.getString(
          cursor.getColumnIndex("session_id"));
        sessionInfo.lastPushId = cursor.getString(
          cursor.getColumnIndex("last_push_id"));
      }
    }
    catch (Exception e) {
      // return whatever was read; the cursor is closed below
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }

    return sessionInfo;
  }

  /**
   * Takes ids as text: "7" deletes one row, while "3, 4,5" is split and trimmed to "3","4","5"
   * with the clause " _ID in (?,?,?)". A null or blank list returns at once without any delete.
   */
  public final void deleteCacheData(String idList)
  {
    try
    {
      if ((idList == null) || (TextUtils.isEmpty(idList.trim())))
      {
        return;
      }

      // Any comma sends the list down the multi-id path; without one the whole string is bound as
      // a single id as it stands, untrimmed.
      boolean multiple = idList.contains(",");
      if (multiple)
      {
        // comma-separated ids, each bound to its own placeholder
        String[] ids = idList.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int index = 0; index < ids.length; index++) {
          ids[index] = ids[index].trim();
          placeholders.append(index == 0 ? "?" : ",?");
        }
        String whereClause = "" + " _ID" + " in (" + placeholders + ")";
        DebugLog.debug("NewDbHelper.deleteCacheData()", "whereClause:" + whereClause);
        this.context.getContentResolver().delete(
          buildUri(".log.cachedataprovider", "cachedata"), 
          whereClause, ids);
        return;
      }

      String whereClause = "" + " _ID" + "=?";

      String[] selectionArgs = new String[1];
      selectionArgs[0] = idList;
      this.context.getContentResolver().delete(
        buildUri(".log.cachedataprovider", "cachedata"), whereClause, 
        selectionArgs);
    } catch (SQLiteException e) {
      DebugLog.info("NewDbHelper", "" + StorageUtils.getStackTraceString(e));
    }
  }

  /**
   * A null selection deletes every base info row.
   */
  public final void clearBaseInfo()
  {
    try {
      this.context.getContentResolver().delete(
        buildUri(".log.baseinfoprovider", "baseinfo"), null, null);
    } catch (SQLiteException e) {
      DebugLog.info("NewDbHelper", "" + StorageUtils.getStackTraceString(e));
    }
  }
}
