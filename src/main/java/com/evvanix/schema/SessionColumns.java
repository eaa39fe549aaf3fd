package com.evvanix.schema;

import android.provider.BaseColumns;

/**
 * BASE_INFO表的列定义
 */
public final class SessionColumns implements BaseColumns {

	/**
	 * The constructor is private, so the class is not instantiated outside itself and only holds
	 * the column list.
	 */
	private SessionColumns() {
	}

	/*
	 * 所有列的集合
	 */
	public static final String[] COLUMNS = { "_ID", "session_id", "last_push_id", };

}
