package com.zennora.reader.ad.shell;

import android.app.Activity;
import android.view.ViewGroup;

import com.zennora.reader.ad.bases.listener.AdInterstitialListener;
import com.zennora.reader.ad.bases.listener.AdSplashListener;
import com.zennora.reader.ad.bases.listener.NativeAdListener;
import com.zennora.reader.ad.bases.openbase.AdSlot;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.ad.core.loader.adv.WxAdvNativeAdImpl;
import com.zennora.reader.ad.core.loader.adv.WxAdvNativeAdLoader;
import com.zennora.reader.ad.core.loader.interstitial.InterstitialAdLoader;
import com.zennora.reader.ad.core.loader.interstitial.InterstitialAdLoaderImpl;
import com.zennora.reader.ad.core.loader.splash.SplashAdLoader;

import java.util.List;

/**
 * Entry point of the ad module: builds the loader for each kind of ad.
 */
public class LianWxAd {

    /** A loader that renders a splash ad for adSlot into container; call loadAds() to start. */
    public static SplashAdLoader loadRenderSplashAd(Activity activity, ViewGroup container, AdSlot adSlot,
                                                    AdSplashListener listener) {
        return new SplashAdLoader(activity, container, adSlot, listener);
    }

    /** A loader of native ads for adSlot, answering listener; call loadAds() to start. */
    public static WxAdvNativeAdLoader loadAdvNativeAd(AdSlot adSlot, Activity activity,
                                                      NativeAdListener<List<WXAdvNativeAd>> listener) {
        return new WxAdvNativeAdImpl(adSlot, activity, listener);
    }

    /** A loader that shows an interstitial ad for adSlot over activity; call loadAds() to start. */
    public static InterstitialAdLoader loadInterstitialAd(Activity activity, AdSlot adSlot,
                                                          AdInterstitialListener listener) {
        return new InterstitialAdLoaderImpl(activity, adSlot, listener);
    }
}
