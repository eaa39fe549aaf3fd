package com.evvanix.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.evvanix.database.LogDatabaseHelper;
import com.evvanix.schema.DownloadEventColumns;

import java.util.Arrays;
import java.util.HashSet;

/**
 * DOWNLOAD_EVENT表的数据连接类
 */
public class DownLoadEventProvider extends ContentProvider {

	/**
	 * uri的格式
	 */
	private static final UriMatcher uriMatcher;

	/**
	 * 通过id匹配一条下载事件
	 */
	private static final int SINGLE_DOWNLOAD_EVENT = 1;

	/**
	 * 静态的初始化，也就是类载入时就执行的
	 */
	static {
		// 构造一个uri查找工具，匹配格式是私有内型＋对应的URI字符串格式
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Only paths of the form downloadevent/<number> are registered. Every method works on
		// DOWNLOAD_EVENT whatever the URI.
		uriMatcher.addURI(".log.downloadeventprovider", "downloadevent"
				+ "/#", SINGLE_DOWNLOAD_EVENT);
	}

	/**
	 * 数据库助手
	 */
	private LogDatabaseHelper dbHelper;

	/**
	 * 检查指定的属性数组，是否存在不被允许的属性
	 * 
	 * @param projection
	 */
	private synchronized void checkProjection(String[] projection) {
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(DownloadEventColumns.COLUMNS));

			// Unknown columns are rejected here. The comparison is case-sensitive against "_ID",
			// so BaseColumns._ID ("_id") is rejected.
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * 删除数据的方法
	 * 
	 * @param uri
	 *            需要删除的数据的URI
	 * @param selection
	 *            删除条件
	 * @param selectionArgs
	 *            删除条件
	 * @return 被删除的记录数
	 */
	@Override
	public synchronized int delete(Uri uri, String selection,
			String[] selectionArgs) {
		// Null selection deletes every row of DOWNLOAD_EVENT.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db
				.delete("DOWNLOAD_EVENT", selection, selectionArgs);

		// 删除完毕后，通告数据库所在的上下文，说有数据变更。
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * 显示一个URI指向的数据的类型，可以忽略，直接返回null
	 * 
	 * @param uri
	 * @return null
	 */
	@Override
	public synchronized String getType(Uri uri) {
		// 类型说明，是自定义的，这里不用
		return null;
	}

	/**
	 * 写入数据的方法
	 * 
	 * @param uri
	 * @param values
	 *            数据值
	 * @return 返回新纪录的序号
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		if (dbHelper == null) {
			dbHelper = LogDatabaseHelper.getInstance(getContext());
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// insertOrThrow throws SQLException on failure instead of returning -1. In that case no
		// change notification is sent.
		long rowId = db.insertOrThrow("DOWNLOAD_EVENT", null,
				values);

		// 插入完毕后，通告数据库所在的上下文，说有数据变更。
		getContext().getContentResolver().notifyChange(uri, null);
		// The returned URI is the given one with the row id, for example ".../downloadevent/12".
		return ContentUris.withAppendedId(uri, rowId);
	}

	/**
	 * 创建DB助手
	 * 
	 * @return
	 */
	@Override
	public synchronized boolean onCreate() {
		dbHelper = LogDatabaseHelper.getInstance(getContext());
		return true;
	}

	/**
	 * 数据查询方法
	 * 
	 * @param uri
	 *            操作哪个URI
	 * @param projection
	 *            结果中包含的列名
	 * @param selection
	 *            查询的条件语句
	 * @param selectionArgs
	 *            查询的条件语句 中的?的参数绑定
	 * @param sortOrder
	 *            排序方式
	 * @return 满足条件的游标集
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// 检查结果字段类型是否正确
		this.checkProjection(projection);

		// 设置查询的表
		qb.setTables("DOWNLOAD_EVENT");

		// 把查询条件和参数绑定后，给数据库和上下文。
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// The cursor is notified when insert, update or delete report a change on the same URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	/**
	 * 更新数据的方法
	 * 
	 * @param uri
	 * @param values
	 *            新数据
	 * @param selection
	 *            查找旧数据的筛选条件
	 * @param selectionArgs
	 *            筛选条件中的?的参数绑定
	 * @return 被更新的记录数
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.update("DOWNLOAD_EVENT", values, selection,
				selectionArgs);

		// 更新完毕后，通告数据库所在的上下文，说有数据变更。
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
