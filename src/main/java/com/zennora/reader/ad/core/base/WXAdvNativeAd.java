package com.zennora.reader.ad.core.base;

import com.zennora.reader.ad.bases.listener.OnNativeAdListener;

/**
 * A native ad returned by the ad module: its texts and logo, the network it comes from and, for
 * app ads, the download state (1 downloading, 2 paused).
 */
public interface WXAdvNativeAd extends BaseNativeAds {
    String getTitle();

    /** The ad's tracking fields. */
    java.util.Map<String, String> getTKBean();

    String getDesc();

    String getButtonText();

    /** URL of the network's logo, empty when the network shows none. */
    String getAdLogo();

    /** Name of the ad network. */
    String getSource();

    int getAPPStatus();

    /** The ad platform (DSP) that filled the ad; 1 the platform whose app ads carry app info. */
    int getDspId();

    /** How the ad is laid out: 1 a tall picture, else a wide one. */
    int renderType();

    /** The app an app ad installs (app_name, pkg_name, ...). */
    org.json.JSONObject getAPPInfo();

    void pauseAppDownload();

    void setOnNativeAdListener(OnNativeAdListener listener);

    /** Tells the network that the user closed the ad. */
    void onAdClosed();

    /** The network's own ad object behind this one. */
    Ad getAd();

    /** The network's ad object, told when the user closes the ad. */
    interface Ad {
        void onAdClosed();
    }
}
