package com.zennora.reader.util;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

/**
 * How many lines a text takes in a TextView's paint at a given width, and how many of them fit in
 * a height.
 */
public class TextLayoutUtils {

    public static int getLineCount(TextView textView, String text, int width) {
        if (text == null || text.isEmpty() || width <= 0) {
            return 0;
        }
        return new StaticLayout(text, textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), false).getLineCount();
    }

    public static int getFitLineCount(TextView textView, String text, int height, int width) {
        int lineHeight = textView.getLineHeight();
        if (height <= 0 || lineHeight <= 0) {
            return 0;
        }
        return Math.min(getLineCount(textView, text, width), height / lineHeight);
    }
}
