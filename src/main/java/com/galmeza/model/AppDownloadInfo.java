/*
 * Holds one row of the download table together with the local apk path that row points to.
 * DownloadDao.cursorToModel fills an empty instance column by column. DownloadDao.insert builds
 * one from a DownloadModel once the insert succeeds. DownloadModel(AppDownloadInfo, String) turns
 * a stored row back into a model for the downloader. The file path is derived from packageName and
 * versionCode in the same way as in DownloadDao.insert, so the two agree on where the apk lives.
 */
package com.galmeza.model;

import android.content.Context;

import com.galmeza.util.AppUtils;

import java.io.File;

/**
 * 数据库下载对象
 * 
 */
public final class AppDownloadInfo {
    private String rowId ;
    public String id ;
    public String appName ;
    public String iconUrl ;
    public String totalSize ;
    public String packageName ;
    public String packageUrl ;
    /**
     * Private with no accessor, so DownloadModel cannot copy it and derives apkUrl from packageUrl
     * instead.
     */
    private String apkUrl ;
    public int versionCode ;
    public String versionName ;
    public int progress ;
    public String resType ;
    public String filePath ;
    public boolean flagTitle = false;
    /**
     * Filled from the REAL_APK_URL column when a row is read, and left null by the model
     * constructor.
     */
    public String realApkUrl = null;
    private String isWifiDownload ;
    private String virtualProgress ;
    public String airpushType ;// AIRPUSH_TYPE
    public String pushId ;             //airPush推送id
    public String downloadControl ;

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param model 下载model
     */
    public AppDownloadInfo(Context context,DownloadModel model){
        this.id = model.id;
        this.appName = model.appName;
        this.iconUrl = model.iconUrl;
        this.totalSize = model.totalSize;
        this.packageName = model.packageName;
        this.packageUrl = model.packageUrl;
        this.apkUrl   = model.apkUrl;
        this.versionCode = model.versionCode;
        this.versionName = model.versionName;
        this.resType = model.resType;
        this.progress = model.progress;
        // The name is packageName and versionCode joined with no separator, passed through
        // AppUtils.sanitizeName, and then given ".apk". For example, "com.example.app" and 12 give
        // a sanitized "com.example.app12" plus ".apk". Changing this rule breaks the match with
        // the FILEPATH value that DownloadDao.insert stores.
        String apkFileName = AppUtils.sanitizeName(this.packageName + this.versionCode) + ".apk";
        File apkFile = AppUtils.getDownloadFile(context, apkFileName);
        this.filePath = apkFile.getAbsolutePath();
        this.airpushType = model.airpushType;
        this.pushId = model.pushId;
        this.downloadControl = model.downloadControl;
    }

    /**
     * Used by DownloadDao.cursorToModel, which assigns every stored column afterwards, so filePath
     * comes from the database and is not recomputed.
     */
    public AppDownloadInfo(){

    }

    @Override
    public final String toString() {
        return "AppDownloader [_id=" + this.rowId + ", id=" + this.id + ", appName=" + this.appName + ", iconUrl=" + this.iconUrl + ", totalSize=" + this.totalSize
                + ", packageName=" + this.packageName + ", packageUrl=" + this.packageUrl
                + ", apkUrl=" + this.apkUrl + ", versionCode=" + this.versionCode +", versionName=" + this.versionName+ ", progress=" + this.progress
                + ", resType=" + this.resType + ", filePath=" + this.filePath + ", flagTitle=" + this.flagTitle+ ", realApkUrl=" + this.realApkUrl
                + ", isWifiDownload=" + this.isWifiDownload+ ", virtualProgress=" + this.virtualProgress+ ", airpushType=" + this.airpushType+ ", pushId=" + this.pushId
                + ", downloadControl=" + this.downloadControl+ "]";
    }

}
