package com.zennora.reader.event;

/** An event carrying the tag of the page it is meant for. */
public class BaseEvent {
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
