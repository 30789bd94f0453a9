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
}
