// Stand-in for the outside report records: what was already reported, per market app id.
package com.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.session.SessionStore;

public final class ReportPrefs {

    public static boolean hasFirstStartRecord(Context context, String marketAppId) {
        return prefs(context).getBoolean("first_start_" + marketAppId, false);
    }

    public static void saveFirstStartRecord(Context context, String marketAppId) {
        prefs(context).edit().putBoolean("first_start_" + marketAppId, true).commit();
    }

    public static void saveMarketInstallRecord(Context context, String marketAppId) {
        SessionStore.setMarketFlag(context, marketAppId);
    }

    public static void saveSessionId(Context context, String sessionId) {
        SessionStore.saveSessionId(context, sessionId);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("report_prefs", Context.MODE_PRIVATE);
    }
}
