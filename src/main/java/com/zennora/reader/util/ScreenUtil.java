package com.zennora.reader.util;

import android.util.DisplayMetrics;

import com.zennora.reader.application.WKRApplication;

/**
 * The screen's size in pixels, read once by {@link #init()}.
 */
public class ScreenUtil {
    private static int screenWidth;
    private static int screenHeight;

    /** Reads the screen's size (again, after a rotation). */
    public static void init() {
        DisplayMetrics metrics = WKRApplication.get().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
