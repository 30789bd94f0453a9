package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** Stand-in (see TTAdSdk): a loaded full-screen video ad. The stand-in never loads one. */
public interface TTFullScreenVideoAd {
    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    int getInteractionType();

    void showFullScreenVideoAd(Activity activity);
}
