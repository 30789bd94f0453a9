package com.zennora.reader.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Facts about the device's screen.
 */
public class DeviceUtils {

    /**
     * True when the screen has a notch (display cutout) over the window of this activity; the
     * system tells it from Android 9 on, once the window is attached.
     */
    public static boolean hasNotch(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            return false;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
