/*
 * Receives playback callbacks from a full-screen video ad, updates the presenter's shared flags
 * through the load listener it was built with, and reports impression, click, close and completion
 * events using that listener's ad code and path. On show the ad is marked showing and no longer
 * cached, so the presenter refuses new requests until a close or skip clears showing. After that,
 * cached is still false and a new load can start.
 */
package com.zennora.reader.mvp.presenter;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.util.LogUtil;

class FullVideoAdInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    final FullVideoAdLoadListener loadListener;

    FullVideoAdInteractionListener(FullVideoAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onAdShow() {
        LogUtil.debug("FullVideoChapterAdPresenter", "onAdShow");
        loadListener.presenter.showing = true;
        loadListener.presenter.cached = false;

        int interactionType = loadListener.presenter.fullVideoAd == null ? 0 : loadListener.presenter.fullVideoAd
                .getInteractionType();
        int clkType;
        // The impression click type comes from the ad's interaction type: 4 gives 1, and every
        // other value, including 2, 3 and the 0 used when no ad is stored, gives 0.
        switch (interactionType) {
            case 2:
            case 3:
                clkType = 0;
                break;
            case 4:
                clkType = 1;
                break;
            default:
                clkType = 0;
                break;
        }
        // The same ad code and path that started the load are reused, so this impression shares
        // the request's loadId through buildParams.
        loadListener.presenter.reportImpression(loadListener.adCodeId, loadListener.path
                , clkType);

        //上报开始播放
        EventReporter.getInstance().reportEvent("sdk_ad_video_start", loadListener.presenter.buildParams(loadListener.adCodeId, loadListener.path));
    }

    @Override
    public void onAdVideoBarClick() {
        LogUtil.debug("FullVideoChapterAdPresenter", "onAdVideoBarClick");
        int interactionType = loadListener.presenter.fullVideoAd == null ? 0 : loadListener.presenter.fullVideoAd
                .getInteractionType();
        int clkType;
        // This mapping differs from onAdShow only for interaction type 2, which gives click type 2
        // here but 0 for the impression. Type 4 still gives 1.
        switch (interactionType) {
            case 2:
                clkType = 2;
                break;
            case 3:
                clkType = 0;
                break;
            case 4:
                clkType = 1;
                break;
            default:
                clkType = 0;
                break;
        }
        loadListener.presenter.reportClick(loadListener.adCodeId, loadListener.path, clkType);


    }

    @Override
    public void onAdClose() {
        LogUtil.debug("FullVideoChapterAdPresenter", "onAdClose");
        // Clearing showing while cached stays false lets the next loadFullScreenVideoAd call pass
        // its guards and fetch a new ad.
        loadListener.presenter.showing = false;
        EventReporter.getInstance().reportEvent("sdk_ad_close", loadListener.presenter.buildParams(loadListener.adCodeId, loadListener.path));
    }

    @Override
    public void onVideoComplete() {
        LogUtil.debug("FullVideoChapterAdPresenter", "onVideoComplete");
        //上报播放完成
        EventReporter.getInstance().reportEvent("sdk_ad_video_complete", loadListener.presenter.buildParams(loadListener.adCodeId, loadListener.path));
    }

    @Override
    public void onSkippedVideo() {
        LogUtil.debug("FullVideoChapterAdPresenter", "onSkippedVideo");
        // A skip clears showing just as a close does, but it sends no close or completion event.
        loadListener.presenter.showing = false;
    }
}
