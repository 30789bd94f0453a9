package com.bytedance.sdk.openadsdk;

/** Stand-in (see TTAdSdk): the constants the app passes. */
public class TTAdConstant {
    public static final int HORIZONTAL = 2;
    public static final int VERTICAL = 1;
}
