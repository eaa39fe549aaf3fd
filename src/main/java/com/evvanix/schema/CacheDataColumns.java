package com.evvanix.schema;

import android.provider.BaseColumns;

/**
 * CACHE_DATA表的列定义
 */
public final class CacheDataColumns implements BaseColumns {
	/**
	 * The constructor is private, so the class is not instantiated outside itself and only holds
	 * the column list.
	 */
	private CacheDataColumns() {
	}

	/*
	 * 所有列的集合
	 */
	public static final String[] COLUMNS = { "_ID", "content", "content_type",
			"sending" };

}
