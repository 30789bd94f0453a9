package com.zennora.reader.util;

import android.content.Context;
import android.graphics.Color;

/**
 * Screen density conversions.
 */
public class DensityUtil {

    /**
     * A dimension resource in sp units: its pixel size divided by the scaled density, so a
     * dimension written as 20sp gives 20.
     */
    public static float getDimension(Context context, int resId) {
        return context.getResources().getDimension(resId) / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The protect-eye dimming layer for a percent from 0 to 100: black whose alpha grows with the
     * percent, so 0 leaves the page as it is.
     */
    public static int getLightColor(int percent) {
        return Color.argb(alphaOf(percent), 0, 0, 0);
    }

    /**
     * The protect-eye blue-light filter for a percent from 0 to 100: a warm amber whose alpha grows
     * with the percent.
     */
    public static int getHarmfulColor(int percent) {
        return Color.argb(alphaOf(percent), 255, 160, 0);
    }

    /** Lays colour {@code top} over colour {@code bottom} (source-over) and gives the result. */
    public static int mixColor(int bottom, int top) {
        float topAlpha = Color.alpha(top) / 255f;
        float bottomAlpha = Color.alpha(bottom) / 255f;
        float alpha = topAlpha + bottomAlpha * (1 - topAlpha);
        if (alpha <= 0) {
            return Color.TRANSPARENT;
        }
        int red = (int) ((Color.red(top) * topAlpha + Color.red(bottom) * bottomAlpha * (1 - topAlpha)) / alpha);
        int green = (int) ((Color.green(top) * topAlpha + Color.green(bottom) * bottomAlpha * (1 - topAlpha)) / alpha);
        int blue = (int) ((Color.blue(top) * topAlpha + Color.blue(bottom) * bottomAlpha * (1 - topAlpha)) / alpha);
        return Color.argb(Math.round(alpha * 255), red, green, blue);
    }

    private static int alphaOf(int percent) {
        int clamped = Math.max(0, Math.min(100, percent));
        return clamped * 255 / 100;
    }

    /** Converts dp to whole pixels at the screen's density. */
    public static int dp2px(float dp) {
        if (density > 0) {
            return (int) (dp * density + 0.5f);
        }
        return dp2px(com.zennora.reader.application.WKRApplication.get(), dp);
    }

    /** Screen density remembered by initDensity for dp2px(float); 0 until then. */
    private static float density;

    /** Remembers the screen density of this context for the conversions that have no context. */
    public static void initDensity(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Converts dp to whole pixels at this context's screen density, rounding to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen's height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The status bar's height in pixels, from the system's dimension. */
    public static int getStatusBarHeight(Context context) {
        return getStatusBarHeight(context, 25);
    }

    /** The status bar's height in pixels; defaultDp when the system does not say. */
    public static int getStatusBarHeight(Context context, int defaultDp) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return dp2px(context, defaultDp);
    }

    /** Scaled pixels (text sizes) in pixels. */
    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** A picture of what the activity's window shows now, or null when it has no size yet. */
    public static android.graphics.Bitmap captureScreen(android.app.Activity activity) {
        android.view.View view = activity.getWindow().getDecorView();
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                android.graphics.Bitmap.Config.RGB_565);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }


    /** dp converted to pixels for the screen, unrounded. */
    public static float dp2pxFloat(float dp) {
        return dp * com.zennora.reader.application.WKRApplication.getInstance().getResources().getDisplayMetrics().density;
    }
}
