package com.zennora.reader.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about other apps on the device.
 */
public class AppUtils {

    /** Whether the app with this package name is installed. */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the app store's page of the package; false when no store can open it. */
    public static boolean launchAppStore(Context context, String packageName) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("market://details?id=" + packageName));
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
