package com.zennora.reader.util;

import android.content.Context;

import java.util.UUID;
import android.app.ActivityManager;
import android.os.SystemClock;

/**
 * Helpers around ad clicks. The dedup key identifies this run of the app in ad requests, so the
 * ad server does not serve the same ad twice in one run; init() starts a new run's key.
 */
public class ClickUtils {
    private static String dedupKey;

    public static synchronized void init(Context context) {
        dedupKey = UUID.randomUUID().toString();
    }

    public static synchronized String getDedupKey() {
        if (dedupKey == null) {
            dedupKey = UUID.randomUUID().toString();
        }
        return dedupKey;
    }

    private static long lastClickTime;

    /**
     * True when this tap comes less than {@code intervalMillis} after the last tap that was let
     * through; such a tap should be ignored. A tap let through becomes the last one.
     */
    public static synchronized boolean isFastClick(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMillis) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Same as {@link #isFastClick(long)} with half a second between taps. */
    public static boolean isClickTooFast() {
        return isFastClick(500L);
    }

    /**
     * True when an activity of this app with the given simple class name is in one of the app's
     * tasks.
     */
    public static boolean isActivityRunning(String activitySimpleName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(Integer.MAX_VALUE)) {
            if ((task.topActivity != null && activitySimpleName.equals(simpleName(task.topActivity.getClassName())))
                    || (task.baseActivity != null && activitySimpleName.equals(simpleName(task.baseActivity.getClassName())))) {
                return true;
            }
        }
        return false;
    }

    private static String simpleName(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /** True when an installed app can open the deep link. */
    public static boolean isDeepLinkInstalled(String url) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse(url));
        return intent.resolveActivity(com.zennora.reader.application.WKRApplication.get().getPackageManager()) != null;
    }

    /** True when the app with this package name is installed. */
    public static boolean isAppInstalled(String packageName) {
        return AppUtils.isAppInstalled(com.zennora.reader.application.WKRApplication.get(), packageName);
    }
}
