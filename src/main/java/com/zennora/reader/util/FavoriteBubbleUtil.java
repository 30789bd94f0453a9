package com.zennora.reader.util;

import com.zennora.reader.application.WKRApplication;

/** Which of the small "new" marks (bubbles, red dots) the user has already tapped away. */
public class FavoriteBubbleUtil {
    private static final String PREFS = "favorite_bubble";

    public static void setSexRedDotClicked(boolean clicked) {
        ReaderPrefs.putPrefValue(WKRApplication.getInstance(), PREFS, "sex_red_dot_clicked", clicked);
    }

    public static boolean isSexRedDotClicked() {
        return (Boolean) ReaderPrefs.getPrefValueFromFile(WKRApplication.getInstance(), PREFS, "sex_red_dot_clicked", false);
    }
}
