package com.zennora.reader.ad.base.log;

import android.util.Log;

/**
 * Logging helpers of the ad module over android.util.Log. debugMain() is for the main request
 * flow and logs under its own tag, so that flow can be followed apart from the rest.
 */
public class AkLogUtils {
    private static final String TAG = "AkAd";
    private static final String TAG_MAIN = "AkAd-main";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debugMain(String msg) {
        Log.d(TAG_MAIN, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
