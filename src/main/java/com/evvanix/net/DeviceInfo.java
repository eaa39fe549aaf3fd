package com.evvanix.net;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.evvanix.settings.SettingsUtils;
import com.session.SessionStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of the session id and of the device fields that every report carries.
 */
public final class DeviceInfo {

    private static DeviceInfo instance = null;

    /**
     * The session id that the log cloud gave; starts as the stored one.
     */
    public String uuid = null;

    private Context context;

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.uuid = SessionStore.getSessionId(this.context);
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public final String getSessionId() {
        return uuid;
    }

    /**
     * Adds the session and device fields to the report.
     */
    public final void appendDeviceInfo(JSONObject json) {
        try {
            json.putOpt("session_id", uuid);
            json.putOpt("app_id", SettingsUtils.getMarketAppId(context));
            json.putOpt("app_version_code", SettingsUtils.getVersionCode(context));
            json.putOpt("device_id", Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            json.putOpt("mobile_model", Build.MODEL);
            json.putOpt("os_version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            // ignore
        }
    }
}
