package com.zennora.reader.engine.ad.AdModule;

/**
 * Fetches the main screen's ads ahead of opening it. No ad server is linked into this build, so
 * there is nothing to fetch and preload does nothing.
 */
public class AdPreloadManager {
    private static final AdPreloadManager INSTANCE = new AdPreloadManager();

    public static AdPreloadManager getInstance() {
        return INSTANCE;
    }

    public void preload() {
    }
}
