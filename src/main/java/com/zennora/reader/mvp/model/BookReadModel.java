package com.zennora.reader.mvp.model;

/**
 * One chapter's text as the server sends it for reading or downloading.
 */
public class BookReadModel {
    private int book_id;
    private int chapter_id;
    private String content;

    public int getChapter_id() {
        return chapter_id;
    }

    public String getContent() {
        return content;
    }
}
