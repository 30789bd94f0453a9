package com.zennora.reader.mvp.presenter;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * The steps of an ad shown by AdShowManager at an ad location.
 */
public interface AdsCallback {
    /** The ad is being fetched. */
    void onAdLoad(int adLocation);

    /** The attempt to show ended: result 0 the ad is on screen, another value it could not be shown (ad null). */
    void onAdShown(int adLocation, WFADRespBean.DataBean.AdsBean ad, int result);

    void onAdReward(WFADRespBean.DataBean.AdsBean ad);

    /** A video ad started playing (result true) or failed to. */
    void onAdPlay(WFADRespBean.DataBean.AdsBean ad, boolean result, int adLocation);

    void onAdSkip(WFADRespBean.DataBean.AdsBean ad, int adLocation);

    void onAdClick(WFADRespBean.DataBean.AdsBean ad);

    void onAdClose(WFADRespBean.DataBean.AdsBean ad);

    /** The ad flow is over. */
    void onAdFinish();
}
