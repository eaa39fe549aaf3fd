/*
 * Builds a popInstallScreenAd report from a popped-up app's package, version, push id, push type
 * and pop type. It stamps the report with device fields and passes it to CacheManager, which sends
 * it or stores it. isPopType tests for the two accepted pop-type values.
 */
package com.evvanix.report;

import android.content.Context;

import com.evvanix.cache.CacheManager;
import com.evvanix.database.CacheRecord;
import com.evvanix.net.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the resources that pop up over the screen ("1" direct, "2" from a background task).
 */
public final class InstallScreenReporter {

    /**
     * A pop type is the way the resource was popped up: "1" direct, "2" from a background task.
     */
    public static boolean isPopType(String popType) {
        // Exact string match, so null, "0" or " 1" all give false.
        return "1".equals(popType) || "2".equals(popType);
    }

    public static void reportInstallScreen(Context context, String pkgName, int versionCode,
            String airpushId, String type, String popType) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("package_name", pkgName);
            // The int version is always present, while a null package name, push id or type is
            // left out by putOpt.
            json.putOpt("version_code", versionCode);
            json.putOpt("push_id", airpushId);
            json.putOpt("airpush_type", type);
            json.putOpt("pop_type", popType);
            json.putOpt("req_type", "popInstallScreenAd");
        } catch (JSONException e) {
            // ignore
        }
        // Device fields are added after the report's own fields and never overwrite them.
        DeviceInfo.getInstance(context).appendDeviceInfo(json);
        CacheRecord rec = new CacheRecord();
        rec.contentType = "popInstallScreenAd";
        rec.content = json.toString();
        // The record has no row id and carries the report as its JSON text content.
        CacheManager.getInstance(context).sendOrCache(rec);
    }
}
