package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle (TT) ad SDK's entry (not served). Its ad manager's loaders have no ad
 * platform behind them: every load answers "no ad" through the listener's onError.
 */
public class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return manager;
    }
}
