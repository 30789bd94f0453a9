package com.zennora.reader.download;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Rect helpers for views drawn onto the reader's page: moves a view's on-screen rect by where the
 * page sits on the screen.
 */
public class NotificationUtil {

    public static void offsetRect(Rect rect, Point offset) {
        rect.offset(offset.x, offset.y);
    }
}
