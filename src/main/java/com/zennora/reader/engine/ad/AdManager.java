package com.zennora.reader.engine.ad;

/**
 * Helpers for showing ads from the app's ad server.
 */
public class AdManager {

    /**
     * The drawable showing the logo of the ad network named by source, or -1 when there is none.
     * This build bundles no ad network logos, so the splash labels every ad with its source name
     * as text instead.
     */
    public static int getSourceIconRes(String source) {
        return -1;
    }
}
