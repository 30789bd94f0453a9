package com.zennora.reader.bean;

/**
 * Video watched before downloading a book.
 */
public class ReadDownloadAdConfigBean {

    /** How many books may be downloaded this way (reward videos watched). */
    private int count;
    /** The kind of prize the video earns, and how much of it. */
    private int prize_type;
    private int prize_num;

    public int getCount() {
        return count;
    }

    public int getPrize_type() {
        return prize_type;
    }

    public int getPrize_num() {
        return prize_num;
    }
}
