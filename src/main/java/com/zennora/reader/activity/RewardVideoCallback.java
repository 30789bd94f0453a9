/*
 * Receives playback events for one reward video and forwards only preload and completion to the
 * shared ad reporter; started, dismissed, closed and skipped events do nothing. Each report
 * carries the prize type and number captured by the originating EncourageVideoAdLoader and the
 * shower's page config.
 */
package com.zennora.reader.activity;

import com.zennora.reader.mvp.presenter.RewardAdManager;
import com.zennora.reader.mvp.presenter.RewardVideoListener;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

class RewardVideoCallback implements RewardVideoListener {

    final RewardVideoShower shower;

    RewardVideoCallback(RewardVideoShower shower) {
        this.shower = shower;
    }

    @Override
    public void onAdStarted(WFADRespBean.DataBean.AdsBean adBean) {

    }

    @Override
    public void onAdCompleted(WFADRespBean.DataBean.AdsBean adBean, int playedSecond) {
        // The loader's tag goes into this report; handleRewardVideoEndReportRespEvent in the
        // activity compares against the same tag strings.
        RewardAdManager.getAdReporter().reportAdCompleted(-1, 0, adBean, RewardAdManager.getAdReporter().getAdIndex(),
                shower.loader.rewardType, playedSecond, shower.loader.prizeType, shower.loader.prizeNum, shower.loader.tag, 0, null, shower.config);
    }

    @Override
    public void onAdDismissed() {
    }

    @Override
    public void onAdClosed(WFADRespBean.DataBean.AdsBean adBean) {

    }

    @Override
    public void onAdPreloaded(WFADRespBean.DataBean.AdsBean ad) {
        RewardAdManager.getAdReporter().reportAdPreloaded(-1, 0, ad, RewardAdManager.getAdReporter().getAdIndex(),
                shower.loader.prizeType, shower.loader.prizeNum, 0, null, shower.config);
    }

    @Override
    public void onAdSkipped(WFADRespBean.DataBean.AdsBean adBean, boolean completed, int playedSecond) {
    }
}
