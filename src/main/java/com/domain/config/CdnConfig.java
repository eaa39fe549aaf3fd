/*
 * Holds the process-wide context and the key names used to find the CDN configuration: the
 * manifest meta-data key of the CDN's address, and the JSON root key of its domain lists. init
 * must run first, and CdnClient's constructor does that; getCdnUrl then reads the meta-data anew
 * each time it is called.
 */
package com.domain.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 
 * @describe: CDN域名配置。The URL comes from the meta-data "com.domain.cdn.url"; the JSON answer
 * holds each domain key's list under domainsRootKey.
 */
public final class CdnConfig
{
    public static String domainsRootKey = "domains";

    private static String cdnUrlKey = "com.domain.cdn.url";

    private static Context context = null;

    /**
     * Called by CdnClient with its context, so getCdnUrl can read the setting.
     */
    public static void init(Context ctx)
    {
        // Keeps the application context when there is one, so the static field does not hold on to
        // an activity. A later init replaces the earlier context.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * Read on every call; null when no context is known or the setting is absent.
     */
    public static String getCdnUrl()
    {
        if (context == null)
        {
            return null;
        }
        try
        {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // getString also returns null when the key holds a value that is not a string, not
            // only when the key is missing.
            return ai.metaData == null ? null : ai.metaData.getString(cdnUrlKey);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
}
