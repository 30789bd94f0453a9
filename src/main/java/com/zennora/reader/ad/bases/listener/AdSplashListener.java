package com.zennora.reader.ad.bases.listener;

import android.view.View;

/**
 * Callbacks of a splash ad load. Either onAdLoadFailed comes, or onAdLoadSuccess and then
 * onAdShow, onAdClick and onAdClosed as the user meets the ad.
 */
public interface AdSplashListener {

    void onAdLoadSuccess(View view, String qid);

    void onAdLoadFailed(String qid, int errcode, String msg);

    void onAdShow(String qid);

    void onAdClick(View view);

    void onAdClosed(int closeType);
}
