/*
 * Read-only holder of a recommended book's four fields; nothing in the class sets them, so they
 * stay null until filled from outside.
 */
package com.zennora.reader.mvp.model;

/**
 * A book recommended on the reading history page.
 */
public class BookHistoryTjBean {
    /**
     * The id is text here, unlike the int id of BookInfoBean.
     */
    private String id;
    private String name;
    private String cover;
    private String description;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }
}
