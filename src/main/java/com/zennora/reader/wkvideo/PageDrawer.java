package com.zennora.reader.wkvideo;

import cn.jzvd.JZDataSource;

/**
 * The served player's source with the original URL it stands for (a cache proxy URL's origin,
 * used to find the cache file).
 */
public class PageDrawer extends JZDataSource {

    /** The original URL, before the cache proxy. */
    public String url;

    public PageDrawer(String playUrl, String originUrl, String title) {
        super(playUrl, title);
        this.url = originUrl;
    }

    public String getOriginUrl() {
        return url;
    }
}
