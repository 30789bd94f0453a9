package com.zennora.reader.mvp.presenter;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * Told what happens to a reward video shown by RewardVideoPresenter. playedSecond is how long it
 * was watched.
 */
public interface RewardVideoListener {
    void onAdStarted(WFADRespBean.DataBean.AdsBean adBean);

    /** Watched to the end: the reward is earned. */
    void onAdCompleted(WFADRespBean.DataBean.AdsBean adBean, int playedSecond);

    /** Could not be shown. */
    void onAdDismissed();

    void onAdClosed(WFADRespBean.DataBean.AdsBean adBean);

    /** The ad's content is loaded and ready to show. */
    void onAdPreloaded(WFADRespBean.DataBean.AdsBean ad);

    /** Closed before the end. */
    void onAdSkipped(WFADRespBean.DataBean.AdsBean adBean, boolean completed, int playedSecond);
}
