package com.zennora.reader.view;

import android.graphics.Point;

/** A view that keeps where it was last pressed and released, for ad click reports. */
public interface ClickPointView {
    Point getPointDown();

    Point getPointUp();
}
