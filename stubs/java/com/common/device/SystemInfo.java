// Stand-in for the outside device helper: storage, install settings and root checks.
package com.common.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import java.io.File;

public final class SystemInfo {

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on external storage, 0 without it.
     */
    public static long leftSpaceSdCard() {
        return hasSdCard() ? freeBytes(Environment.getExternalStorageDirectory()) : 0;
    }

    /**
     * Free bytes on the data partition.
     */
    public static long leftSpacePhone() {
        return freeBytes(Environment.getDataDirectory());
    }

    public static long dataLeftSpace() {
        return leftSpacePhone();
    }

    public static boolean allowUnknownRes(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }

    /**
     * Whether this app may install packages without asking.
     */
    public static boolean permissionSilent(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES")
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean permissionRoot() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    private static long freeBytes(File dir) {
        try {
            StatFs sf = new StatFs(dir.getPath());
            return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }
}
