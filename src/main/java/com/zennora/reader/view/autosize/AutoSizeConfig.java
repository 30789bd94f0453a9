package com.zennora.reader.view.autosize;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen adaptation by density: an activity that implements {@link CustomAdapt} has its density
 * set so that the screen's width (or height) measures a fixed number of dp, and layouts written
 * in dp keep their proportions on every screen.
 */
public final class AutoSizeConfig {

    /** The design size in dp used when a page gives 0 as its size. */
    public static final float DESIGN_WIDTH_DP = 360f;
    public static final float DESIGN_HEIGHT_DP = 640f;

    private AutoSizeConfig() {
    }

    /** Implemented by a page that is adapted; BaseActivity applies it before the page's content. */
    public interface CustomAdapt {

        /** True adapts to the screen's width, false to its height. */
        boolean isBaseOnWidth();

        /** The screen's size in dp along the chosen side; 0 means the design size. */
        float getSizeInDp();
    }

    /**
     * Sets the activity's density so that the chosen side measures the page's size in dp. For
     * example, a 1080 px wide screen based on width with size 0 gets density 1080 / 360 = 3.
     */
    public static void adapt(Activity activity, CustomAdapt adapt) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float size = adapt.getSizeInDp();
        if (size <= 0) {
            size = adapt.isBaseOnWidth() ? DESIGN_WIDTH_DP : DESIGN_HEIGHT_DP;
        }
        int pixels = adapt.isBaseOnWidth() ? metrics.widthPixels : metrics.heightPixels;
        float density = pixels / size;
        float fontScale = metrics.scaledDensity / metrics.density;
        metrics.density = density;
        metrics.scaledDensity = density * fontScale;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
