package com.zennora.reader.util;

import android.util.Log;

/**
 * Logging helpers over android.util.Log.
 */
public class LogUtil {
    private static final String TAG = "WKReader";

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** Logs a trace of the start-up flow at info level, so it shows where debug logs are off. */
    public static void force(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** Logs msg at debug level under the app's tag. */
    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /** Logs msg at info level under the given tag. */
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** Logs msg at error level under the given tag. */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
