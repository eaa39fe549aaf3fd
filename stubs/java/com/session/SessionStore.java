// Stand-in for the outside session store: the session id and the market flag in preferences.
package com.session;

import android.content.Context;
import android.content.SharedPreferences;

public final class SessionStore {

    static final String FILE = "session_store";
    static final String MARKET_FLAG = "market_flag_";

    public static void saveSessionId(Context context, String sessionId) {
        prefs(context).edit().putString("session_id", sessionId).commit();
    }

    public static String getSessionId(Context context) {
        return prefs(context).getString("session_id", null);
    }

    /**
     * Set once the market-installed report for this market app id was accepted.
     */
    public static boolean isMarketFlagSet(Context context, String marketAppId) {
        return prefs(context).getBoolean(MARKET_FLAG + marketAppId, false);
    }

    public static void setMarketFlag(Context context, String marketAppId) {
        prefs(context).edit().putBoolean(MARKET_FLAG + marketAppId, true).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
