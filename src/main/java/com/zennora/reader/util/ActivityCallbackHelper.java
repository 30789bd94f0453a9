package com.zennora.reader.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells registered callbacks when the app goes to the background (its last started activity
 * stops, e.g. the user pressed home) and when it comes back to the foreground.
 */
public class ActivityCallbackHelper implements Application.ActivityLifecycleCallbacks {

    /** Called on the main thread with the activity that stopped or started. */
    public interface ActivityCallback {
        void onBackground(Activity activity);

        void onForeground(Activity activity);
    }

    private static ActivityCallbackHelper instance;

    private final List<ActivityCallback> callbacks = new ArrayList<>();
    private int startedCount;
    private boolean changingConfigurations;

    private ActivityCallbackHelper() {
    }

    public static synchronized ActivityCallbackHelper getInstance(Application application) {
        if (instance == null) {
            instance = new ActivityCallbackHelper();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void register(ActivityCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(ActivityCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        boolean recreated = changingConfigurations;
        changingConfigurations = false;
        if (startedCount == 1 && !recreated) {
            for (ActivityCallback callback : new ArrayList<>(callbacks)) {
                callback.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
        changingConfigurations = activity.isChangingConfigurations();
        if (startedCount == 0 && !changingConfigurations) {
            for (ActivityCallback callback : new ArrayList<>(callbacks)) {
                callback.onBackground(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
