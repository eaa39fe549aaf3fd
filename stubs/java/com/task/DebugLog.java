// Stand-in for the outside logging helper: writes to android.util.Log.
package com.task;

import android.util.Log;

public final class DebugLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, "" + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, "" + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, "" + msg);
    }
}
