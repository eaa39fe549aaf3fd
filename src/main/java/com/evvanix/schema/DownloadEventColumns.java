package com.evvanix.schema;

import android.provider.BaseColumns;

/**
 * DOWNLOAD_EVENT表的列定义
 */
public final class DownloadEventColumns implements BaseColumns {
	private DownloadEventColumns() {
	}

	/*
	 * 所有列的集合
	 */
	public static final String[] COLUMNS = { "_ID", "uuid", "event_number", "cloud_id",
			"fromModule", "package_name", "res_type", "airpush_type",
			"push_id", "version_code", "downloadover", "last_module", "is_upgrade",
			"doc_id", };

	/**
	 * These upgrade statements add columns that older DOWNLOAD_EVENT tables lack. SQLite fails an
	 * ADD COLUMN for a column that already exists.
	 */
	public static String ADD_DOWNLOADOVER_SQL = "alter table DOWNLOAD_EVENT add column downloadover text;";

	public static String ADD_LAST_MODULE_SQL = "alter table DOWNLOAD_EVENT add column last_module text;";

	public static String ADD_IS_UPGRADE_SQL = "alter table DOWNLOAD_EVENT add column is_upgrade integer;";

	public static String ADD_DOC_ID_SQL = "alter table DOWNLOAD_EVENT add column doc_id text;";
	
	/**
	 * Returns one row per existing column of DOWNLOAD_EVENT, so callers can see which columns are
	 * already present.
	 */
	public static String TABLE_INFO_SQL = "PRAGMA table_info(DOWNLOAD_EVENT)";

}
