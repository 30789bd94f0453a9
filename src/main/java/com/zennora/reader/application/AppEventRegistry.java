package com.zennora.reader.application;

import android.app.Activity;

import com.zennora.reader.util.ActivityCallbackHelper;

/**
 * Tells one listener (the shelf) when the app comes back to the foreground after it went to the
 * background since the last restart().
 */
public class AppEventRegistry implements ActivityCallbackHelper.ActivityCallback {
    private static final AppEventRegistry instance = new AppEventRegistry();
    private Listener listener;
    private boolean wentBackground;

    public interface Listener {
        void onAppForeground();
    }

    public static AppEventRegistry getInstance() {
        return instance;
    }

    public void register(Listener listener) {
        this.listener = listener;
        ActivityCallbackHelper.getInstance(WKRApplication.get()).register(this);
    }

    public void unregister() {
        listener = null;
        ActivityCallbackHelper.getInstance(WKRApplication.get()).unregister(this);
    }

    /** Forgets a trip to the background seen so far: the listener hears only of a later one. */
    public void restart() {
        wentBackground = false;
    }

    @Override
    public void onBackground(Activity activity) {
        wentBackground = true;
    }

    @Override
    public void onForeground(Activity activity) {
        if (wentBackground && listener != null) {
            wentBackground = false;
            listener.onAppForeground();
        }
    }
}
