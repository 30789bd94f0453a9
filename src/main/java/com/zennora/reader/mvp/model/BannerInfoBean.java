package com.zennora.reader.mvp.model;

/**
 * A banner of a book-store page: its picture, the link it opens and its key in statistics.
 */
public class BannerInfoBean {
    private String key;
    private String image;
    private String url;

    public String getKey() {
        return key;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    /** The banner's item code in statistics. */
    private String itemcode;

    public String getItemcode() {
        return itemcode;
    }
}
