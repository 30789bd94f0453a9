package com.zennora.reader.bean;

/**
 * Chapter end book recommendation; status 1 turns it on.
 */
public class ChapterEndRecommendConfV3 {
    private int status;

    public int getStatus() {
        return status;
    }
}
