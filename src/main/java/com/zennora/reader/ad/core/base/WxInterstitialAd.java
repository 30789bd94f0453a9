package com.zennora.reader.ad.core.base;

import android.app.Activity;

import java.util.Map;

/** An interstitial ad a platform filled, shown over the page that asked for it. */
public interface WxInterstitialAd {
    String getQid();

    int getDspId();

    /** The ad's tracking fields. */
    Map<String, String> getAdBean();

    void show(Activity activity);
}
