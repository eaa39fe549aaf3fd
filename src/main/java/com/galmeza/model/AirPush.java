/*
 * Holds the fields of one pushed item as public strings plus an int versionCode, and prints them
 * for logging through toString. DownloadModel(AirPush) copies resId, title, the package, URL and
 * version fields into a download record, and pushType and pushId also feed the other DownloadModel
 * constructors. Being Serializable, an instance can be passed whole between components. No method
 * here changes state.
 */
package com.galmeza.model;

import java.io.Serializable;

public final class AirPush implements Serializable {
    public String pushId ;
    public String title ;           //通知消息的标题
    public String desc ;     		//通知消息的描述信息
    public String pushUrl ;
    /**
     * Never stored as is in a download record: DownloadModel runs it through
     * EvvaNixBridge.mapLogType to fill airpushType.
     */
    public String pushType ;
    public String noticeType ;      //通知展现形式
    public String bannerUrl ;
    public String destUri ;
    public String destAction ;      //要执行的action
    public String activeType ;
    public String dialogTitle ;     //弹窗标题
    public String resType ;
    public String packageUrl ;

    public String apkUrl ;
    public String packageName ;     //下载的应用包名
    /**
     * An int, so an item built without a version reads 0 rather than null, and 0 then becomes part
     * of the derived apk file name.
     */
    public int versionCode ;        //应用版本code
    /**
     * Becomes the id of a DownloadModel built from this push.
     */
    public String resId ;
    public String resName ;
    public String iconUrl ;
    public String showType ;
    public String downLoadControl ;
    public String versionName ;
    public String size ;
    public String downLoadCount ;   //下载次数
    public String isMainAd ;

    /**
     * Private with no accessor, so within this class it can only appear in the toString output.
     */
    private String downloadDesc ;

    @Override
    public String toString() {
        return "AirPush [pushId=" + this.pushId + ", title=" + this.title + ", desc=" + this.desc + ", pushUrl=" + this.pushUrl + ", pushType=" + this.pushType
                + ", noticeType=" + this.noticeType + ", bannerUrl=" + this.bannerUrl+ ", destUri=" + this.destUri+ ", destAction=" + this.destAction
                + ", activeType=" + this.activeType + ", dialogTitle=" + this.dialogTitle+ ", packageUrl=" + this.packageUrl+ ", apkUrl=" + this.apkUrl
                + ", packageName=" + this.packageName + ", resType=" + this.resType + ", versionCode=" + this.versionCode+ ", resId=" + this.resId
                + ", iconUrl=" + this.iconUrl + ", showType=" + this.showType + ", downLoadControl=" + this.downLoadControl+ ", downLoadCount=" + this.downLoadCount
                + ", isMainAd=" + this.isMainAd+ ", resName=" + this.resName + ", versionName=" + this.versionName + ", size=" + this.size
                + ", downloadDesc=" + this.downloadDesc +"]";
    }
}
