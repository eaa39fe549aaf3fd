/*
 * Plain data holder for one download-event row, filled by OldLogDbReader.getDownloadEvents and
 * RecordResolver.resolveRecord.
 */
package com.evvanix.database;

/**
 * One row of DOWNLOAD_EVENT: the download that an event number follows from click to install.
 */
public final class ActionRecord {

    /**
     * OldLogDbReader never reads _ID into this field, so its records keep 0 here.
     */
    public long rowId;
    public String uuid;
    public String eventNumber;
    public String cloudId;
    public String fromModule;
    public String packageName;
    /**
     * The pop type of the resource, see InstallScreenReporter.isPopType.
     */
    public String resType;
    public String airpushType;
    public String pushId;
    /**
     * A long here, although DownloadEventValues holds the version code as an int.
     */
    public long versionCode;
    /**
     * "1" once the download finished.
     */
    public String downloadover;
    public String lastModule;
    /**
     * RecordResolver copies this from DownloadEventValues.upgradeType.
     */
    public int isUpgrade;
    public String docId;
    public String debugInfo;
}
