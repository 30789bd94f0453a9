package com.zennora.reader.mvp.model;

/**
 * Forward read (WeChat card) config: whether the mark shows, the card page and the mark title.
 */
public class EnjoyConfigBean {
    public int has_mark;
    public String card_url;
    public String mark_title;
}
