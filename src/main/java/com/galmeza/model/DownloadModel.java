/*
 * Carries one download request between the list screen, the detail screen, push handling and the
 * stored download table. Each constructor maps a different source type onto the same fields and
 * stamps a fixed sourceId that tells the sources apart. When an AirPush is involved, it also
 * records the mapped push type and push id. The Parcelable methods and CREATOR let the model cross
 * process or component boundaries. writeToParcel and the Parcel constructor must keep exactly the
 * same field order.
 */
package com.galmeza.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galmeza.util.EvvaNixBridge;

/**
 * 下载对象
 * 
 */
public class DownloadModel implements Parcelable {
    public String filePath;
    public String sourceId = null;
    public String id;
    public String packageName;
    public String appName;
    public String packageUrl;
    public String apkUrl;
    public String totalSize;
    public String iconUrl;
    public int versionCode;
    public String versionName;
    public String resType;
    public String pushId;
    public String airpushType;
    public int progress;
    public String downloadControl;

    /**
     * Android finds this static field by name to rebuild models from a Parcel, and
     * DownloadModelCreator delegates to the Parcel constructor.
     */
    public static final Creator CREATOR = new DownloadModelCreator();

    public DownloadModel() {
    }

    /**
     * 通过app列表构建下载model
     * @param item
     */
    public DownloadModel(AppListItem item,AirPush airpush){
        this.id = item.id;
        this.resType = item.resType;
        this.appName = item.name;
        this.packageName = item.packageName;
        this.packageUrl = item.packageUrl;
        this.apkUrl = item.apkUrl;
        this.iconUrl = item.iconUrl;
        this.versionCode = item.versionCode;
        this.versionName = item.versionName;
        this.totalSize = item.size;
        this.downloadControl = item.downloadControl;
        // Each source gets its own fixed sourceId. It travels through the Parcel but is never
        // written to the download table.
        this.sourceId = "201053";
        if(airpush != null){
            this.airpushType = EvvaNixBridge.mapLogType(airpush.pushType);
            this.pushId = airpush.pushId;
        }
    }
    /**
     * 通过详情详情对象构建下载model
     * @param item
     */
    public DownloadModel(ResourceDetail item,int progress,AirPush airpush) {
        this.id = item.id;
        this.resType = item.resType;
        this.appName = item.appName;
        this.packageName = item.packageName;
        this.packageUrl = item.packageUrl;
        this.apkUrl = item.apkUrl;
        this.iconUrl = item.iconUrl;
        this.versionCode = item.versionCode;
        this.versionName = item.versionName;
        this.totalSize = item.size;
        this.progress = progress;
        this.downloadControl = item.downloadControl;
        this.sourceId = "20105";
        if(airpush != null){
            this.airpushType = EvvaNixBridge.mapLogType(airpush.pushType);
            this.pushId = airpush.pushId;
        }
    }

    /**
     * Rebuilds a model from a stored row; the caller supplies sourceId because the table does not
     * store it.
     */
    public DownloadModel(AppDownloadInfo info,String sourceId){
        this.id = info.id;
        this.resType = info.resType;
        this.appName = info.appName;
        this.packageName = info.packageName;
        this.packageUrl = info.packageUrl;
        this.iconUrl = info.iconUrl;
        this.versionCode = info.versionCode;
        this.versionName = info.versionName;
        this.totalSize = info.totalSize;
        this.progress = info.progress;
        this.filePath = info.filePath;
        // The stored AIRPUSH_TYPE value is passed through EvvaNixBridge.mapLogType again rather
        // than copied.
        this.airpushType = EvvaNixBridge.mapLogType(info.airpushType);
        this.filePath = info.filePath;
        this.pushId = info.pushId;
        this.downloadControl = info.downloadControl;
        // apkUrl is rebuilt from the apk_url query parameter of packageUrl. For example, a
        // packageUrl whose query is apk_url=x.apk gives "x.apk". With an empty packageUrl, apkUrl
        // stays null. If the parameter is absent, getQueryParameter returns null.
        if(!TextUtils.isEmpty(this.packageUrl)){
            String url = this.packageUrl;
            String s = null;
            if (url != null && !TextUtils.isEmpty(url)) {
                s = Uri.parse(url).getQueryParameter("apk_url");
            }
            this.apkUrl = s;
        }
        this.sourceId = sourceId;
    }
    
    public DownloadModel(AirPush item) {
        // A null push leaves every field at its default: null strings and 0 for versionCode and
        // progress.
        if (item != null) {
            this.id = item.resId;
            this.resType = item.resType;
            this.appName = item.title;
            this.packageName = item.packageName;
            this.packageUrl = item.packageUrl;
            this.apkUrl = item.apkUrl;
            this.iconUrl = item.iconUrl;
            this.versionCode = item.versionCode;
            this.totalSize = item.size;
            this.versionName = item.versionName;
            this.downloadControl = item.downLoadControl;
            this.sourceId = "201052";
            this.airpushType = EvvaNixBridge.mapLogType(item.pushType);
            this.pushId = item.pushId;
            // A push-started download always begins at 0 percent.
            this.progress = 0;
        }
    }

    /**
     * Reads in the exact order writeToParcel writes, including the two ints at their own
     * positions. Reordering either side shifts every later field.
     */
    public DownloadModel(Parcel source) {
        this.id = source.readString();
        this.packageName = source.readString();
        this.appName = source.readString();
        this.packageUrl = source.readString();
        this.apkUrl = source.readString();
        this.totalSize = source.readString();
        this.iconUrl = source.readString();
        this.resType = source.readString();
        this.versionCode = source.readInt();
        this.versionName = source.readString();
        this.filePath = source.readString();
        this.sourceId = source.readString();
        this.pushId = source.readString();
        this.airpushType = source.readString();
        this.progress = source.readInt();
        this.downloadControl = source.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, final int flag) {
        dest.writeString(this.id);
        dest.writeString(this.packageName);
        dest.writeString(this.appName);
        dest.writeString(this.packageUrl);
        dest.writeString(this.apkUrl);
        dest.writeString(this.totalSize);
        dest.writeString(this.iconUrl);
        dest.writeString(this.resType);
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.filePath);
        dest.writeString(this.sourceId);
        dest.writeString(this.pushId);
        dest.writeString(this.airpushType);
        dest.writeInt(this.progress);
        dest.writeString(this.downloadControl);
    }
}
