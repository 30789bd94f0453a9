package com.zennora.reader.ad.core.loader.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.zennora.reader.ad.base.log.AkLogUtils;
import com.zennora.reader.ad.bases.listener.AdSplashListener;
import com.zennora.reader.ad.bases.openbase.AdSlot;

/**
 * Loads a rendered splash ad into a container. Stand-in for the ad SDK networks: none is linked
 * into this build, so every load answers "no ad" through onAdLoadFailed, posted on the main
 * thread as a real network answer would come, and the page takes its no-ad path.
 */
public class SplashAdLoader {
    /** Error code of a load that found no ad to fill the slot. */
    public static final int ERROR_NO_AD = 11040001;

    private final Activity activity;
    private final ViewGroup container;
    private final AdSlot adSlot;
    private final AdSplashListener listener;
    private int adTimeOut;

    public SplashAdLoader(Activity activity, ViewGroup container, AdSlot adSlot, AdSplashListener listener) {
        this.activity = activity;
        this.container = container;
        this.adSlot = adSlot;
        this.listener = listener;
    }

    /** Longest wait for an answer, in milliseconds. */
    public SplashAdLoader setAdTimeOut(int adTimeOut) {
        this.adTimeOut = adTimeOut;
        return this;
    }

    public void loadAds() {
        if (adSlot == null) {
            throw new IllegalStateException("params cannot be empty");
        }
        AkLogUtils.debugMain("splash load, slot " + adSlot.getSlotId() + " timeout " + adTimeOut + ": no ad network");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed("", ERROR_NO_AD, "no ad");
                }
            }
        });
    }
}
