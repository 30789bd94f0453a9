package com.zennora.reader.ad.strategy.profile;

/**
 * The app key the ad profile gives for one DSP (ad platform).
 */
public class AppKeyInfo {
    private final int dspId;
    private final String appkey;

    public AppKeyInfo(int dspId, String appkey) {
        this.dspId = dspId;
        this.appkey = appkey;
    }

    public int getDspId() {
        return dspId;
    }

    public String getAppkey() {
        return appkey;
    }
}
