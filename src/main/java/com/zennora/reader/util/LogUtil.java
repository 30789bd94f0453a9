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
}
