package com.zennora.reader.mvp.model;

/**
 * How many chapters the reader loads ahead: one count for plain reading and one for reading near
 * a pay page.
 */
public class ChapterPreloadConfigBean {
    public int preload_count;
    public int pay_page_preload_count;

    /**
     * The count that applies to the current reading position, set by check.
     */
    public transient int count;

    /**
     * Picks the count for the current position; negative counts mean no preloading.
     */
    public void check(boolean readNearPayPage) {
        count = readNearPayPage ? pay_page_preload_count : preload_count;
        if (count < 0) {
            count = 0;
        }
    }
}
