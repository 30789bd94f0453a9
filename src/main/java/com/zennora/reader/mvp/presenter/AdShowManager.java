package com.zennora.reader.mvp.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows the ad of an ad location over an activity, telling the AdsCallback each step. No ad
 * server is linked into this build, so every request answers "no ad": the callback hears onAdLoad
 * and then onAdShown with a null ad and result -1 (not shown), on the main thread.
 */
public class AdShowManager {
    private static final AdShowManager instance = new AdShowManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdShowManager() {
    }

    public static AdShowManager getInstance() {
        return instance;
    }

    /** showCode names this attempt in the statistics. */
    public void showAd(Activity activity, final int adLocation, final AdsCallback callback, String showCode) {
        if (callback == null) {
            return;
        }
        callback.onAdLoad(adLocation);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdShown(adLocation, null, -1);
            }
        });
    }
}
