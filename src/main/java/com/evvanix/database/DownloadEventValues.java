/*
 * Plain holder of a download's descriptive fields; RecordResolver copies most of them into an
 * ActionRecord, with popType becoming resType.
 */
package com.evvanix.database;

/**
 * What a show, click or download report knows about the resource.
 */
public final class DownloadEventValues {

    /**
     * Its uuid and cloud_id query parameters identify the resource in the log cloud.
     */
    public String packageUrl;
    public String packageName;
    /**
     * Widened to long in ActionRecord and joined as text into RecordResolver's lookup keys.
     */
    public int versionCode;
    public String popType;
    public String airpushType;
    public String viewType;
    public String moduleCode;
    public String pushId;
    public String fromModule;
    public String lastModule;
    public int upgradeType;
    public String docId;
    public String cmsBannerId;
    public String supportBannerId;
}
