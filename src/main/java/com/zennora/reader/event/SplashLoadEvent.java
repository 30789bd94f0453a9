package com.zennora.reader.event;

/**
 * Posted when a splash promotion (book promotion shown instead of an ad) is ready. tag is the
 * start time of the request it answers, as text.
 */
public class SplashLoadEvent {
    private final String tag;

    public SplashLoadEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
