package com.zennora.reader.ad.bases.listener;

import android.view.View;

/**
 * Events of a shown native ad: its app-download status (1 downloading, 2 paused, other values
 * neither), its exposure and clicks, and errors.
 */
public interface OnNativeAdListener {
    void onAdStatus(int status);

    void onAdShow(View view);

    void onAdClick(View view);

    void onAdError(int code, String msg);
}
