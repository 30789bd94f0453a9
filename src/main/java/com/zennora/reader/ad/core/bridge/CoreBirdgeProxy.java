package com.zennora.reader.ad.core.bridge;

import android.app.Activity;

import com.zennora.reader.ad.bases.base.ReqInfo;
import com.zennora.reader.ad.bases.listener.AdInterstitialListener;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.ad.core.base.WxInterstitialAd;
import com.zennora.reader.ad.core.requester.AdRequestListener;

import java.util.List;

/**
 * The bridge from a request to the ad platforms' SDK adapters. The platforms' SDKs are stand-ins
 * without ads (see stubs/), so each platform asked answers "no ad" for its slot through the
 * requester's onRequestDspFailed, as a platform without fill does.
 */
public class CoreBirdgeProxy {
    /** A platform had no ad for the slot. */
    public static final int ERROR_NO_FILL = 11040002;
    private static final CoreBirdgeProxy INSTANCE = new CoreBirdgeProxy();

    public static CoreBirdgeProxy getInstance() {
        return INSTANCE;
    }

    public void buildAdvNativeAdRequestAdapter(ReqInfo reqInfo, Activity activity,
                                               AdRequestListener<List<WXAdvNativeAd>> listener) {
        listener.onRequestDspFailed(reqInfo, reqInfo.getDspId(), true, ERROR_NO_FILL, "no ad");
    }

    public void buildInterstitialRequestAdapter(ReqInfo reqInfo, Activity activity,
                                                AdRequestListener<WxInterstitialAd> listener,
                                                AdInterstitialListener interstitialListener) {
        listener.onRequestDspFailed(reqInfo, reqInfo.getDspId(), true, ERROR_NO_FILL, "no ad");
    }
}
