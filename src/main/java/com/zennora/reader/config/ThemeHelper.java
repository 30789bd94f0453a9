package com.zennora.reader.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.zennora.reader.database.model.ThemeClassifyResourceModel;

import java.io.File;

/**
 * The colours and background of a reading theme, for pages drawn in the reader's look. Without a
 * theme (or a colour it lacks) the day or night defaults are used, by the night mode setting.
 */
public class ThemeHelper {
    private static final int DAY_TEXT = Color.parseColor("#666666");
    private static final int DAY_TITLE = Color.parseColor("#333333");
    private static final int DAY_BACKGROUND = Color.parseColor("#F5F1E8");
    private static final int NIGHT_TEXT = Color.parseColor("#5E5E5E");
    private static final int NIGHT_TITLE = Color.parseColor("#7A7A7A");
    private static final int NIGHT_BACKGROUND = Color.parseColor("#1A1A1A");

    public static int getTextColor(ThemeClassifyResourceModel theme) {
        return parse(theme == null ? null : theme.text_color, isNight() ? NIGHT_TEXT : DAY_TEXT);
    }

    public static int getTitleTextColor(ThemeClassifyResourceModel theme) {
        return parse(theme == null ? null : theme.title_color, isNight() ? NIGHT_TITLE : DAY_TITLE);
    }

    /** The theme's background: its picture when it has one on the device, and its colour. */
    public static ThemeBackground getThemeBackground(ThemeClassifyResourceModel theme) {
        int color = parse(theme == null ? null : theme.bg_color, isNight() ? NIGHT_BACKGROUND : DAY_BACKGROUND);
        Bitmap bitmap = null;
        if (theme != null && !TextUtils.isEmpty(theme.bg_image) && new File(theme.bg_image).isFile()) {
            bitmap = BitmapFactory.decodeFile(theme.bg_image);
        }
        return new ThemeBackground(bitmap, color);
    }

    private static boolean isNight() {
        return ReaderSettings.getInstance().isNightModeEnabled();
    }

    private static int parse(String color, int fallback) {
        if (TextUtils.isEmpty(color)) {
            return fallback;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** A page background: a picture (null for none) drawn over a colour. */
    public static class ThemeBackground {
        private final Bitmap bitmap;
        private final int color;

        public ThemeBackground(Bitmap bitmap, int color) {
            this.bitmap = bitmap;
            this.color = color;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getColor() {
            return color;
        }
    }
}
