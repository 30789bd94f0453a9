package com.zennora.reader.ad.core.base;

/** What every native ad of the ad module reports itself by. */
public interface BaseNativeAds {
    /** The ad server's id of the answer. */
    String getSid();

    /** The ad server's id of the request. */
    String getQid();
}
