/*
 * Fetches one reward video ad on a worker thread. If the response holds a usable first ad, it
 * posts a RewardVideoShower to the activity's main-thread handler to play it. Otherwise it shows a
 * retry toast and logs a custom stat event. The prize, reward type and tag fields pass through the
 * shower to RewardVideoCallback for reporting.
 */
package com.zennora.reader.activity;

import com.novel.reader.lian.R;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.network.service.AdService;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ToastUtil;

import java.util.UUID;

class EncourageVideoAdLoader implements Runnable {
    final UserLevelActivity activity;
    final int slotId;
    final int prizeType;
    final int prizeNum;
    final int rewardType;
    final String tag;

    EncourageVideoAdLoader(UserLevelActivity activity, int slotId, int prizeType, int prizeNum, int rewardType, String tag) {
        this.activity = activity;
        this.slotId = slotId;
        this.prizeType = prizeType;
        this.prizeNum = prizeNum;
        this.rewardType = rewardType;
        this.tag = tag;
    }

    @Override
    public void run() {
        // The counter stays raised for the length of the blocking request, and
        // loadEncourageVideoAd checks it to skip overlapping loads.
        activity.videoAdLoadingCount.incrementAndGet();
        BaseRespBean resp = AdService.getInstance().getEncourageVideoAd(UUID.randomUUID().toString(), 1, slotId, -1, -1, 0);
        activity.videoAdLoadingCount.decrementAndGet();
        // Only the first ad is used, so this needs code 0, data, a non-empty ad list and a
        // non-null first entry.
        if (resp.getCode() == 0 && resp.hasData()
                && (((WFADRespBean.DataBean) resp.getData()).getAds() != null && ((WFADRespBean.DataBean) resp.getData()).getAds().size() != 0)
                && ((WFADRespBean.DataBean) resp.getData()).getAds().get(0) != null) {
            VideoPageConfig videoPageConfig = new VideoPageConfig();
            videoPageConfig.setScenes(7);
            WFADRespBean.DataBean.AdsBean ad =  ((WFADRespBean.DataBean) resp.getData()).getAds().get(0);
            ad.setAdPageType(4);
            // Playback must start on the main thread, so the shower is posted through the
            // activity's handler.
            activity.handler.post(new RewardVideoShower(this, ad, videoPageConfig));
        } else {
            ToastUtil.showToast(R.string.retry_toast_tips);
            StatManager.getInstance().onCustomEvent(activity.getExtSourceId(), "wkr27", "wkr2701", "wkr27010359", -1, null, System.currentTimeMillis(), null);
        }
    }
}
