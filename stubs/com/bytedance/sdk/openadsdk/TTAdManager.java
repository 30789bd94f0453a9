package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in (see TTAdSdk): hands out the ad loader. */
public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
