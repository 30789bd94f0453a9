package com.zennora.reader.ad.core.base;

import com.zennora.reader.ad.bases.listener.OnNativeAdListener;

/**
 * A native ad returned by the ad module: its texts and logo, the network it comes from and, for
 * app ads, the download state (1 downloading, 2 paused).
 */
public interface WXAdvNativeAd {
    String getTitle();

    String getDesc();

    String getButtonText();

    /** URL of the network's logo, empty when the network shows none. */
    String getAdLogo();

    /** Name of the ad network. */
    String getSource();

    int getAPPStatus();

    void pauseAppDownload();

    void setOnNativeAdListener(OnNativeAdListener listener);

    /** The network's own ad object behind this one. */
    Ad getAd();

    /** The network's ad object, told when the user closes the ad. */
    interface Ad {
        void onAdClosed();
    }
}
