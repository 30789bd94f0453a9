package com.zennora.reader.ad.bases.listener;

import android.view.View;

/**
 * Answer of an interstitial ad load: the ad is being shown, or the failure code and message.
 */
public interface AdInterstitialListener {

    void onAdLoadSuccess(View view, String qid);

    void onAdLoadFailed(String qid, int errcode, String msg);
}
