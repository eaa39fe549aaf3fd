/*
 * Static settings source of the log code: three process-wide flags, values read from the app's
 * manifest meta-data, the app's version code, a random id maker, the last known network location
 * and a preference store named "log_settings". Every getter asks the package manager or the
 * location service anew on each call, and nothing is cached.
 */
package com.evvanix.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.prefs.PreferenceStore;

import java.util.UUID;

/**
 * Settings of the log SDK: the in-progress flags, the values read from the manifest's meta-data
 * and the SDK's own preferences.
 */
public final class SettingsUtils {

    /**
     * Set while a session fetch runs.
     */
    public static boolean sessionFetching = false;
    /**
     * Set while a first-start report is on its way.
     */
    public static boolean firstStartSending = false;
    /**
     * Set while a market-installed report is on its way.
     */
    public static boolean marketInstalledSending = false;

    /**
     * Meta-data may hold numbers; getMetaData turns any type into text, e.g. an integer 1001
     * becomes "1001".
     */
    public static String getMarketAppId(Context context) {
        return getMetaData(context, "com.market.appid");
    }

    /**
     * This app's versionCode as text; null only when its own package is not found.
     */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns a new PreferenceStore object on each call, always over the same "log_settings" name.
     */
    public static PreferenceStore getPreferences(Context context) {
        return new PreferenceStore(context, "log_settings");
    }

    /**
     * Comma-separated hosts of the log cloud.
     */
    public static String getLogDomains(Context context) {
        return getMetaData(context, "com.log.domains");
    }

    /**
     * The session requests go to the same log cloud hosts.
     */
    public static String getSessionDomains(Context context) {
        // Uses the same key as getLogDomains, so both return identical text.
        return getMetaData(context, "com.log.domains");
    }

    public static String newRandomId() {
        // Random UUID with its hyphens removed, giving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getLatitude(Context context) {
        // Each getter asks for the location separately, so latitude and longitude may come from
        // different fixes.
        Location location = lastLocation(context);
        return location == null ? null : String.valueOf(location.getLatitude());
    }

    public static String getLongitude(Context context) {
        Location location = lastLocation(context);
        return location == null ? null : String.valueOf(location.getLongitude());
    }

    /**
     * Whether the first start was already marked in the SDK's preferences.
     */
    public static boolean checkInitFlag(Context context) {
        // Reads false when the flag was never stored.
        return getPreferences(context).get("init_flag", false);
    }

    private static Location lastLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the network provider's cached fix is used. Without location permission the call
            // throws a SecurityException, which the catch below turns into null.
            return lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // get returns the raw object, so booleans, ints and floats are accepted as well as
            // strings.
            Object value = ai.metaData == null ? null : ai.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
