package com.zennora.reader.engine.ad.AdModule;

import com.danikula.videocache.HttpProxyCacheServer;
import com.zennora.reader.application.WKRApplication;

/**
 * Holds the app's one video cache proxy, made on first use, through which videos are played so
 * that they are kept on the device.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();
    private HttpProxyCacheServer proxyCache;

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized HttpProxyCacheServer getProxyCache() {
        if (proxyCache == null) {
            proxyCache = new HttpProxyCacheServer(WKRApplication.getInstance());
        }
        return proxyCache;
    }
}
