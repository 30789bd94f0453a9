package com.zennora.reader.ad.bases.listener;

/**
 * Answer of a native ad load: the ads found, or the failure code and message.
 */
public interface NativeAdListener<T> {
    void onAdLoadSuccess(T ads);

    void onAdLoadFailed(int code, String msg);
}
