// Stands in for the maker's core SDK class com.core.sdk.core.Logger.
package com.core.sdk.core;

import android.util.Log;

public final class Logger {

    private static volatile boolean debug = true;

    private Logger() {
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void e(String tag, String msg) {
        if (debug) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (debug) Log.e(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        if (debug) Log.w(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }
}
