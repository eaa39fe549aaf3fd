/*
 * Keeps one process-wide object that supplies the session id and stamps each outgoing report with
 * session and device fields. getSessionId caches the id in the public field and falls back to
 * SessionStore while it is null. appendDeviceInfo adds its fields without overwriting any the
 * report already has. Reporters such as InstallScreenReporter call it before handing the report to
 * CacheManager.
 */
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
     * The session id that the log cloud gave; getSessionId fills it from the stored one.
     */
    public String sessionId = null;

    private Context context;

    private DeviceInfo(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * The first caller's context is the one kept; later calls return the same object.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * The session id, or else the one stored since (a migrated session, say).
     */
    public final String getSessionId() {
        // While the field is null the store is asked again on every call. Once it is set, the
        // field is no longer refreshed from the store.
        if (sessionId == null) {
            sessionId = SessionStore.getSessionId(context);
        }
        return sessionId;
    }

    /**
     * Adds the session and device fields to the report; the report's own fields are kept.
     */
    public final void appendDeviceInfo(JSONObject json) {
        try {
            // putOpt skips null values, so a missing app id or version code just leaves that key
            // out.
            putAbsent(json, "session_id", getSessionId());
            putAbsent(json, "app_id", SettingsUtils.getMarketAppId(context));
            putAbsent(json, "app_version_code", SettingsUtils.getVersionCode(context));
            // The device's Android ID, read anew on every call.
            putAbsent(json, "device_id", Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            putAbsent(json, "mobile_model", Build.MODEL);
            putAbsent(json, "os_version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            // ignore
        }
    }

    private static void putAbsent(JSONObject json, String key, Object value) throws JSONException {
        if (!json.has(key)) {
            json.putOpt(key, value);
        }
    }
}
