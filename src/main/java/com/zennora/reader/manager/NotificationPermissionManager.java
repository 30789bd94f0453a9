/*
 * Answers whether the app may post notifications.
 */
package com.zennora.reader.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * The runtime notification permission (Android 13 and later; granted before that).
 */
public class NotificationPermissionManager {

    /**
     * Below API 33 there is no runtime permission, so this returns true; from 33 on it checks
     * POST_NOTIFICATIONS.
     */
    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < 33
                || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }
}
