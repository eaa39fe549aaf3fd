/*
 * Gives the rest of the app synchronized, typed access to the download table through the content
 * provider at getContentUri. Writes go in as ContentValues, and reads come back through
 * cursorToModel as AppDownloadInfo objects. Rows are keyed by packageName and versionCode. A row
 * counts as finished when PROGRESS equals 100. The unfinished queries also leave out rows whose
 * DOWN_LOAD_CONTROL equals "2". Every resolver call also fires change notifications from the
 * provider, so observers of the URI see each write.
 */
package com.galmeza.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.galmeza.model.AppDownloadInfo;
import com.galmeza.model.DownloadModel;
import com.galmeza.util.AppLogger;
import com.galmeza.util.AppUtils;
import com.c.storage.StorageUtils;
import com.c.text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载的数据库存取类
 * 
 */
public final class DownloadDao{
	/**
	 * 上下文
	 */
	private Context context = null;
	/**
	 * 唯一实例
	 */
	private static DownloadDao instance;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	private DownloadDao(Context context) {
		this.context = context;
	}

	/**
	 * 类似初始化方法
	 * 
	 * @param context
	 *            上下文
	 * @return 获得下载类唯一对象
	 */
	public static synchronized DownloadDao getInstance(Context context) {
		// The first context passed in is kept for all later calls.
		if (instance == null)
			instance = new DownloadDao(context);
		return instance;
	}

	/**
	 * 获得下载dao的URI
	 * 
	 * @return
	 */
	public final Uri getContentUri() {
		// The authority is the app's package name followed by a fixed suffix, so each app hosting
		// this code addresses its own provider.
		return Uri.parse((new StringBuilder("content://")).append(
				context.getPackageName()).append(
						".airpush.downloadinfoprovider/airPushDownloadInfo").toString());
	}

	/**
	 * 获得数据游标
	 * 
	 * @param c
	 *            查询结果
	 * @return 将查询游标转换成数据对象
	 */
	private synchronized AppDownloadInfo cursorToModel(Cursor c) {
		AppDownloadInfo result = new AppDownloadInfo();
		result.id = c.getString(c.getColumnIndex("ID"));
		result.appName = c.getString(c.getColumnIndex("APPNAME"));
		result.iconUrl = c.getString(c.getColumnIndex("ICONURL"));
		result.totalSize = c.getString(c.getColumnIndex("TOTALSIZE"));
		result.packageName = c.getString(c.getColumnIndex("PACKAGENAME"));
		result.packageUrl = c.getString(c.getColumnIndex("PACKAGEURL"));
		result.resType = c.getString(c.getColumnIndex("RESTYPE"));
		result.versionCode = c.getInt(c.getColumnIndex("VERSIONCODE"));
		result.versionName = c.getString(c.getColumnIndex("VERSIONAME"));
		result.progress = c.getInt(c.getColumnIndex("PROGRESS"));
		result.realApkUrl = c.getString(c.getColumnIndex("REAL_APK_URL"));
		result.filePath = c.getString(c.getColumnIndex("FILEPATH"));
		result.downloadControl = c.getString(c.getColumnIndex("DOWN_LOAD_CONTROL"));
		result.airpushType = c.getString(c.getColumnIndex("AIRPUSH_TYPE"));
		result.pushId = c.getString(c.getColumnIndex("AIRPUSH_ID"));
		return result;
	}

	/**
	 * 插入一条记录
	 * 
	 * @param model
	 *            记录对象
	 * @return 返回下载中的对象
	 */
	public final synchronized AppDownloadInfo insert(final Context context, final DownloadModel model) {
		// A null model, or one whose package name is empty after trimming, is rejected with null
		// before any database access.
		if ((model != null) && !StringUtils.isEmptyTrimmed(model.packageName)) {
			ContentValues cv = new ContentValues();
			cv.put("ID", model.id);
			cv.put("APPNAME", model.appName);
			cv.put("ICONURL", model.iconUrl);
			cv.put("TOTALSIZE", model.totalSize);
			cv.put("PACKAGENAME", model.packageName);
			cv.put("RESTYPE", model.resType);
			cv.put("PACKAGEURL", model.packageUrl);
			cv.put("VERSIONCODE", model.versionCode);
			cv.put("VERSIONAME", model.versionName);
			cv.put("PROGRESS", model.progress);
			cv.put("DOWN_LOAD_CONTROL", model.downloadControl);
			cv.put("AIRPUSH_ID", model.pushId);
			cv.put("AIRPUSH_TYPE", model.airpushType);
			// Uses the same naming rule as the AppDownloadInfo constructor, so the stored FILEPATH
			// equals the filePath of the returned object.
			String apkFileName = AppUtils.sanitizeName(model.packageName + model.versionCode) + ".apk";
			File apkFile = AppUtils.getDownloadFile(this.context, apkFileName);
			cv.put("FILEPATH", apkFile.getAbsolutePath());
			Uri uri = this.context.getContentResolver().insert(this.getContentUri(), cv);
			// The provider appends SQLiteDatabase.insert's row id to the URI, and that call
			// returns -1 on failure. A second insert for the same package and version breaks the
			// primary key, giving -1 and so a null result.
			long result = Long.parseLong(uri.getLastPathSegment());
			// The returned object is built from the model, not read back from the table.
			return (result != -1L ? new AppDownloadInfo(context, model) : null);
		}
		return (null);
	}

	/**
	 * 根据包名和版本号查找记录
	 * 
	 * @param packageName
	 *            包名
	 * @param versionCode
	 *            版本号
	 * @return 下载记录类
	 */
	public final synchronized AppDownloadInfo findByPackage(final String packageName,
			final int versionCode) {
		// The primary key makes at most one row match, so only the first cursor row is read; no
		// match gives null.
		String[] condition = { packageName, String.valueOf(versionCode) };
		Cursor cursor = context.getContentResolver().query(this.getContentUri(),
				null, "PACKAGENAME = ? and VERSIONCODE = ?", condition, null);
		if(cursor == null){
		    return null;
		}else{
            AppDownloadInfo adi = null;
            if(cursor.moveToNext()){
                adi = cursorToModel(cursor);
            }
            cursor.close();
            return adi ;
		}
	}

	/**
	 * 更新进度
	 * 
	 * @param packageName
	 *            包名
	 * @param versionCode
	 *            版本
	 * @param progress
	 *            进度百分比，int
	 * @return 是否成功
	 */
	public final synchronized boolean updateProgress(final String packageName,
			final int versionCode, final int progress) {
		ContentValues cv = new ContentValues();
		cv.put("PROGRESS", progress);
		String[] whereArgs = { packageName, String.valueOf(versionCode) };
		// Returns false when no row exists for that package and version, because then no row
		// changes.
		return (context.getContentResolver().update(this.getContentUri(), cv,
				"PACKAGENAME = ? and VERSIONCODE = ?", whereArgs) > 0);
	}

	/**
	 * 根据包名和版本号删除db数据
	 * 
	 * @param packageName
	 *            包名
	 * @param versionCode
	 *            版本号
	 * @return 返回所影响行的int值
	 */
	public final synchronized int deleteByPackage(final String packageName,final int versionCode) {
		// Stays -1 only when the delete throws SQLiteException; a delete that matches nothing
		// returns 0.
		int counter = -1;
        String[] whereArgs = {packageName, String.valueOf(versionCode) };
        try {
            counter = context.getContentResolver().delete(this.getContentUri(),
                    "PACKAGENAME = ? and VERSIONCODE = ?", whereArgs);
        } catch (SQLiteException e) {
            AppLogger.logWarn("DBHelper", "" + StorageUtils.getStackTraceString(e));
        }
        return counter;
	}

	/**
	 * 查询所有的下载列表
	 * 
	 * @return 列表List
	 */
	public final synchronized List queryAll() {
		// A null cursor gives null rather than an empty list, so callers must check for both.
		Cursor cursor = context.getContentResolver().query( this.getContentUri(),null, null, null, null);
		if(cursor == null){
		    return null;
		}else{
		    List result = new ArrayList();
	        while(cursor.moveToNext()){
	            result.add(cursorToModel(cursor));
	        }
	        cursor.close();
	        return result;
		}
	}

	/**
	 * 查询所有已经下载完成的下载列表
	 * 
	 * @return 列表List
	 */
	public final synchronized List queryFinished() {
		String[] whereArgs = { "100" };
		Cursor cursor = context.getContentResolver().query(
				this.getContentUri(), null, "PROGRESS = ? ", whereArgs, null);
		if(cursor == null){
		    return null;
		}else{
		    List list = new ArrayList();
	        while (cursor.moveToNext()) {
	        	list.add(cursorToModel(cursor));
	        }
	        cursor.close();
	        return list;
		}
	}

	/**
	 * 查询下载完成的列表的记录条数
	 * 
	 * @return 记录条数
	 */
	public final synchronized int countFinished() {
		String[] whereArgs = { "100" };
		int result = 0;
		Cursor cursor = context.getContentResolver().query(this.getContentUri(), null, "PROGRESS = ? ", whereArgs, null);
		if (cursor == null) {
			return 0;
		} else{
            // Every pass sets result to the cursor's total row count, so 3 finished rows give 3
            // and an empty cursor leaves 0.
            while (cursor.moveToNext()) {
                result = cursor.getCount();
            }
            cursor.close();
		}
		return result;
	}

	/**
	 * 查询未下载完成的列表
	 * 
	 * @return 返回空或者是列表列表
	 */
	public final synchronized List queryUnfinished() {
		String[] whereArgs = { "100", "2" };
		// Rows whose DOWN_LOAD_CONTROL is NULL are also left out, because an SQL <> comparison
		// with NULL is never true.
		Cursor cursor = context.getContentResolver().query(this.getContentUri(),null, "PROGRESS <> ? and DOWN_LOAD_CONTROL <> ?", whereArgs, null);
		if (cursor == null) {
			return null;
		} else{
			List temp = new ArrayList();
			while(cursor.moveToNext()){
			    temp.add(cursorToModel(cursor));
			}
			cursor.close();
			List result = new ArrayList();
			// Copies in reverse. Rows fetched as A, B, C come back as C, B, A, so the last
			// returned by the query comes first.
			for (int i=temp.size()-1; i>=0;i--){
				result.add(temp.get(i));
			}
			return result;
		}
	}

	/**
	 * 查询未下载完成的列表的条目数
	 * 
	 * @return 未完成条目数
	 */
	public final synchronized int countUnfinished() {
		String[] whereArgs = { "100", "2" };
		int result = 0;
		Cursor cursor = context.getContentResolver().query(this.getContentUri(), null, "PROGRESS <> ? and DOWN_LOAD_CONTROL <> ?", whereArgs, null);
		if (cursor == null) {
			result = 0;
		} else {
		    // As in countFinished, the result ends as the cursor's row count, or 0 when empty.
		    while(cursor.moveToNext()){
		        result = cursor.getCount();
		    }
		    cursor.close();
		}
		return result;
	}

	/**
	 * 正在进行的下载列表
	 * 
	 * @return 正在下载的列表
	 */
	public final ArrayList queryInProgress() {
		// Unlike queryUnfinished, this ignores DOWN_LOAD_CONTROL and keeps query order; it returns
		// null when the resolver gives no cursor.
		ArrayList list = null;
		String[] whereArgs = { "100" };
		Cursor cursor = context.getContentResolver().query(this.getContentUri(), null, "PROGRESS <> ? ", whereArgs, null);
		if(cursor != null){
		    list = new ArrayList();
	        while (cursor.moveToNext()) {
	            list.add(cursorToModel(cursor));
	        }
	        cursor.close();
		}
		return list;
	}
}
