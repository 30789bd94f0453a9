package com.zennora.reader.util;

import android.app.Activity;
import android.view.View;

/** Status bar helpers: dark (light-mode) or light icons on the status bar. */
public class StatusBarUtils {

    public static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
