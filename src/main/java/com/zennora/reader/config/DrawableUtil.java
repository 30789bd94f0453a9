package com.zennora.reader.config;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

/**
 * Makes drawables from a DrawableConfig.
 */
public class DrawableUtil {

    /** A rectangle filled with the config's colour (transparent when it has none) and rounded. */
    public static Drawable createDrawable(DrawableConfig config) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(TextUtils.isEmpty(config.getColor()) ? Color.TRANSPARENT : Color.parseColor(config.getColor()));
        drawable.setCornerRadius(config.getCornerRadius());
        return drawable;
    }
}
