package com.zennora.reader.mvp.presenter.callback;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * Told what happens to a reward video shown by RewardAdManager; override the hooks needed. code
 * is 0 when all went well, -1 when no ad could be shown.
 */
public class RewardAdCallback {
    /** The video is on screen (type: the kind of ad). */
    public void onAdShown(int code, WFADRespBean.DataBean.AdsBean adBean, int type) {
    }

    public void onAdClicked(WFADRespBean.DataBean.AdsBean adBean) {
    }

    /** The video is on screen: the ad's show is to be reported. */
    public void onAdShow(WFADRespBean.DataBean.AdsBean adBean) {
    }

    /** The ad is being asked for. */
    public void onAdRequesting(int code) {
    }

    /** The video closed; rewarded true when it was watched to the end. adBean is null without an ad. */
    public void onAdClosed(WFADRespBean.DataBean.AdsBean adBean, boolean rewarded, int code) {
    }

    /** The video was watched to the end: the reward is earned. */
    public void onRewarded(WFADRespBean.DataBean.AdsBean adBean, int code) {
    }
}
