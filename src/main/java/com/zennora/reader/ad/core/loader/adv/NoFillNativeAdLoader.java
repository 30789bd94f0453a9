package com.zennora.reader.ad.core.loader.adv;

import android.os.Handler;
import android.os.Looper;

import com.zennora.reader.ad.base.log.AkLogUtils;
import com.zennora.reader.ad.bases.listener.NativeAdListener;
import com.zennora.reader.ad.bases.openbase.AdSlot;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;

import java.util.List;

/**
 * Loads native ads for a slot. Stand-in for the ad SDK networks: none is linked into this build,
 * so every load answers "no ad" through onAdLoadFailed, posted on the main thread as a real
 * network answer would come, and the page takes its no-ad path.
 */
public class NoFillNativeAdLoader implements WxAdvNativeAdLoader {
    /** Error code of a load that found no ad to fill the slot. */
    public static final int ERROR_NO_AD = 11040001;

    private AdSlot adSlot;
    private NativeAdListener<List<WXAdvNativeAd>> listener;

    public NoFillNativeAdLoader(AdSlot adSlot, NativeAdListener<List<WXAdvNativeAd>> listener) {
        this.adSlot = adSlot;
        this.listener = listener;
    }

    @Override
    public void loadAds() {
        if (adSlot == null) {
            throw new IllegalStateException("params cannot be empty");
        }
        AkLogUtils.debugMain("native load, slot " + adSlot.getSlotId() + ": no ad network");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(ERROR_NO_AD, "no ad");
                }
            }
        });
    }

    @Override
    public void destroy() {
        adSlot = null;
        listener = null;
    }
}
