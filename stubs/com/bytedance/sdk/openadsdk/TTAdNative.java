package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

/** Stand-in (see TTAdSdk): the ad loader; every request answers "no ad" (code 20001) on the main thread. */
public class TTAdNative {
    /** The code the SDK answers when it has no ad for the slot. */
    public static final int NO_AD = 20001;

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, "no ad");
            }
        });
    }
}
