package com.zennora.reader.daemon;

import android.content.Context;

/**
 * Names the signature permission that guards the app's in-package broadcasts; the manifest declares it.
 */
public class PermissionHelper {
    public static String getPermission(Context context) {
        return context.getPackageName() + ".permission.DAEMON";
    }
}
