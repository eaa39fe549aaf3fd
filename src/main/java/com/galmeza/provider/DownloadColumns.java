/*
 * Lists the column names that DownloadInfoProvider.query accepts in a projection.
 */
package com.galmeza.provider;

import android.provider.BaseColumns;

/**
 *      应用下载列表的字段
 *
 */
public final class DownloadColumns implements BaseColumns {
    private DownloadColumns(){
	}
    /**
     * Order is not used: the provider compares these as a set, so a column added to the table must
     * also be added here or projections naming it are rejected.
     */
    public static final String[] columnNames = {
        "ID","APPNAME", "ICONURL", "TOTALSIZE", "PACKAGENAME", "PACKAGEURL", "RESTYPE", "PROGRESS", "VERSIONCODE", "VERSIONAME",
            "FILEPATH", "REAL_APK_URL", "DOWN_LOAD_CONTROL","AIRPUSH_TYPE","AIRPUSH_ID"
    };
}
