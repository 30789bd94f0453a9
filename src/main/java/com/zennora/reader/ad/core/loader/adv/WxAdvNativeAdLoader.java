package com.zennora.reader.ad.core.loader.adv;

/**
 * Loads the native ads of one slot; the answer goes to the listener given when it was built.
 */
public interface WxAdvNativeAdLoader {
    void loadAds();

    void destroy();
}
