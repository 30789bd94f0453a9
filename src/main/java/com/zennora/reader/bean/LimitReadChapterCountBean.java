package com.zennora.reader.bean;

/**
 * Chapters a new user may read per day.
 */
public class LimitReadChapterCountBean {
    public int chapter_num;
}
