package com.zennora.reader.bean;

/**
 * Grow level info: days counted, and the reading time in seconds before the pay guide.
 */
public class GuidePayReadChapterBean {
    public int day_count;
    public int limit_time;
}
