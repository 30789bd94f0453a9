/*
 * Handles the outcome of one load request started by the presenter and carries that request's ad
 * code and path, so every report from this load and from the ad's later playback uses the same
 * values. When an ad arrives, it records the end of the request, marks the start of the resource
 * load, stores the ad on the presenter and attaches an interaction listener and a download
 * listener that only logs. A cached callback then marks the ad ready to play and clears loading.
 * On error, loading is cleared and the failure is reported against the stage that was reached.
 */
package com.zennora.reader.mvp.presenter;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.zennora.reader.util.LogUtil;

class FullVideoAdLoadListener implements TTAdNative.FullScreenVideoAdListener {
    final FullVideoChapterAdPresenter presenter;
    final String adCodeId;
    final String path;

    FullVideoAdLoadListener(FullVideoChapterAdPresenter presenter, String adCodeId, String path) {
        this.presenter = presenter;
        this.adCodeId = adCodeId;
        this.path = path;
    }

    @Override
    public void onError(int code, String message) {
        LogUtil.e("FullVideoChapterAdPresenter", "onError:code=" + code + ";msg=" + message);
        presenter.loading = false;
        // The presenter sets fullVideoAd to null before each request. A null here means the
        // failure came before any ad arrived, so it counts as a failed request (status 1).
        // Otherwise the ad arrived but its video failed to load.
        if (presenter.fullVideoAd == null) {
            presenter.reportRequestEnd(adCodeId, path, 1, code, message);
        } else {
            presenter.reportLoadEnd(adCodeId, path, 1, code, message);
        }
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd fullScreenVideoAd) {
        LogUtil.debug("FullVideoChapterAdPresenter", "onFullScreenVideoAdLoad");
        presenter.reportRequestEnd(adCodeId, path, 0, 0, "");
        presenter.reportLoadStart(adCodeId, path);
        presenter.fullVideoAd = fullScreenVideoAd;
        // loading stays true and cached stays false until a cached callback or an error arrives,
        // so showFullVideoAd will not play an ad that has not finished caching.
        presenter.cached = false;
        //设置全屏播放的广告交互回调
        presenter.fullVideoAd
                .setFullScreenVideoAdInteractionListener(new FullVideoAdInteractionListener(this));
        // Download progress is only logged and changes no presenter state.
        fullScreenVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                LogUtil.debug("FullVideoChapterAdPresenter", "onIdle");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.debug("FullVideoChapterAdPresenter", "onDownloadActive");
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.debug("FullVideoChapterAdPresenter", "onDownloadPaused");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.debug("FullVideoChapterAdPresenter", "onDownloadFailed");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                LogUtil.debug("FullVideoChapterAdPresenter", "onDownloadFinished");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                LogUtil.debug("FullVideoChapterAdPresenter", "onInstalled");
            }
        });

    }

    /**
     * Both cached overloads do the same work, so whichever one the SDK calls marks the ad ready.
     */
    @Override
    public void onFullScreenVideoCached() {
        LogUtil.debug("FullVideoChapterAdPresenter", "onFullScreenVideoCached");
        presenter.cached = true;
        presenter.loading = false;

        presenter.reportLoadEnd(adCodeId, path, 0, 0, "");
    }

    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
        LogUtil.debug("FullVideoChapterAdPresenter", "onFullScreenVideoCached");
        presenter.cached = true;
        presenter.loading = false;

        presenter.reportLoadEnd(adCodeId, path, 0, 0, "");
    }
}
