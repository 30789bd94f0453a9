package com.zennora.reader.util;

import android.provider.Settings;

import com.zennora.reader.application.WKRApplication;

/**
 * Reads the screen brightness of the system.
 */
public class BrightnessUtil {

    /**
     * The system screen brightness, 0 to 255. When the setting cannot be read, the middle value
     * 128 is returned.
     */
    public static int getSystemBrightness() {
        return Settings.System.getInt(WKRApplication.getInstance().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    /**
     * Sets the activity window's brightness: a negative value follows the system brightness,
     * others are the share of full brightness (capped at 1).
     */
    public static void setBrightness(android.app.Activity activity, float brightness) {
        android.view.WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness < 0
                ? android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.min(1f, brightness);
        activity.getWindow().setAttributes(params);
    }
}
