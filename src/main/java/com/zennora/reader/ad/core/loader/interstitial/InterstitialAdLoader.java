package com.zennora.reader.ad.core.loader.interstitial;

/**
 * Loads and shows the interstitial ad of one slot; the answer goes to the listener given when it
 * was built.
 */
public interface InterstitialAdLoader {
    void loadAds();

    void destroy();
}
