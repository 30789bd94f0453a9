package com.zennora.reader.view;

import android.view.GestureDetector;

/** The gestures of a page, named by the page (for its logs); no gesture is acted on by default. */
public class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final String pageName;

    public SimpleGestureListener(String pageName) {
        this.pageName = pageName;
    }
}
