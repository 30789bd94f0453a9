package com.zennora.reader.wxfeedad.config;

/**
 * Config of the app's own feed ad; status 1 turns it on.
 */
public class FeedAdConfig {
    private int status;

    public int getStatus() {
        return status;
    }
}
