package com.zennora.reader.util;

import android.graphics.Color;

/** Colour arithmetic for views that fade. */
public class ColorUtil {

    /**
     * The colour with the given opacity (0 clear to 1 opaque, clamped); with fadeIn false the
     * opacity is turned round (1 - alpha).
     */
    public static int getAlphaColor(int color, float alpha, boolean fadeIn) {
        float a = Math.max(0f, Math.min(1f, fadeIn ? alpha : 1f - alpha));
        return Color.argb(Math.round(a * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
