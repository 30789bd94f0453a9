package com.zennora.reader.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen's size. */
public class ScreenUtil2 {

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
