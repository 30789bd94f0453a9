package com.zennora.reader.wkvideo;

import java.util.ArrayList;
import java.util.List;

/**
 * One video source for the player views: the URLs that can be played (the current one is
 * played, at first the one given), the original URL they stand for (a cache proxy URL's origin,
 * used to find the cache file) and a title.
 */
public class PageDrawer {

    public final List<String> urlList = new ArrayList<>();
    public int currentUrlIndex;
    /** The original URL, before the cache proxy. */
    public String url;
    public String title;

    public PageDrawer(String playUrl, String originUrl, String title) {
        if (playUrl != null) {
            urlList.add(playUrl);
        }
        this.url = originUrl;
        this.title = title;
    }

    /** The URL to play, or null when there is none. */
    public String getUrl() {
        return currentUrlIndex >= 0 && currentUrlIndex < urlList.size() ? urlList.get(currentUrlIndex) : null;
    }

    public String getOriginUrl() {
        return url;
    }
}
