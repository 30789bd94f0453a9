/*
 * Runs on the main thread once an ad has been fetched, and hands the ad, slot and page config to
 * the shared RewardVideoPresenter with a RewardVideoCallback bound to this shower.
 */
package com.zennora.reader.activity;

import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.presenter.RewardVideoPresenter;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

class RewardVideoShower implements Runnable {

    final EncourageVideoAdLoader loader;
    final WFADRespBean.DataBean.AdsBean ad;
    final VideoPageConfig config;

    RewardVideoShower(EncourageVideoAdLoader loader, WFADRespBean.DataBean.AdsBean ad, VideoPageConfig config) {
        this.loader = loader;
        this.ad = ad;
        this.config = config;
    }

    @Override
    public void run() {
        // The activity may have begun finishing while the ad was loading.
        if(loader.activity.isFinishing()) {
            return;
        }
        RewardVideoPresenter presenter = RewardVideoPresenter.getInstance();
        presenter.showRewardVideo(loader.activity, loader.slotId, ad, new RewardVideoCallback(this), config);
    }
}
