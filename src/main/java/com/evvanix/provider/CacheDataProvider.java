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
import com.evvanix.schema.CacheDataColumns;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * CACHE_DATA表的数据连接类，多线程访问时需要用这个同步
 * 
 */
public class CacheDataProvider extends ContentProvider {

	/**
	 * uri的格式
	 */
	private static final UriMatcher uriMatcher;

	/**
	 * 字段映射
	 */
	private static HashMap projectionMap;

	/**
	 * 匹配cachedata路径
	 */
	private static final int ALL_CACHEDATA = 1;

	/**
	 * 匹配cachedata路径
	 */
	private static final int ALL_CACHEDATA2 = 2;

	/**
	 * 匹配cachedata路径
	 */
	private static final int ALL_CACHEDATA3 = 3;

	/**
	 * 静态的初始化，也就是类载入时就执行的
	 */
	static {
		// 构造一个uri查找工具，匹配格式是私有内型＋对应的URI字符串格式
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Every method works on CACHE_DATA whatever the URI. The matcher is not consulted by them.
		uriMatcher.addURI(".log.cachedataprovider",
				"cachedata", ALL_CACHEDATA);
		uriMatcher.addURI(".log.cachedataprovider",
				"cachedata", ALL_CACHEDATA2);
		uriMatcher.addURI(".log.cachedataprovider",
				"cachedata", ALL_CACHEDATA3);
		uriMatcher.addURI(".log.cachedataprovider", "cachedata"
				+ "/#", 4);

		// 构造select语句的投影映射
		projectionMap = new HashMap();
		projectionMap.put("content", "content");
		projectionMap.put("content_type",
				"content_type");
		projectionMap.put("sending", "sending");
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
					Arrays.asList(CacheDataColumns.COLUMNS));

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
		// Null selection deletes every row of CACHE_DATA.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db
				.delete("CACHE_DATA", selection, selectionArgs);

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
		// SQLiteDatabase.insert returns -1 on failure, giving ".../cachedata/-1". The change
		// notification is sent either way.
		long rowId = db.insert("CACHE_DATA", null, values);

		// 插入完毕后，通告数据库所在的上下文，说有数据变更。
		getContext().getContentResolver().notifyChange(uri, null);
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
		// The checkProjection exception reaches the caller before any database access.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// 检查结果字段类型是否正确
		this.checkProjection(projection);

		// 设置查询的表
		qb.setTables("CACHE_DATA");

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
		// All methods are synchronized on this provider, so threads going through it are
		// serialized.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.update("CACHE_DATA", values, selection,
				selectionArgs);

		// 更新完毕后，通告数据库所在的上下文，说有数据变更。
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
