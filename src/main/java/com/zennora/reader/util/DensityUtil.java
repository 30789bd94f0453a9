package com.zennora.reader.util;

import android.content.Context;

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
}
