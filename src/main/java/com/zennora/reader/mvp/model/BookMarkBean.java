package com.zennora.reader.mvp.model;

/**
 * A bookmark as the bookmark list shows it: the book, the chapter and the offset it marks.
 */
public class BookMarkBean {
    private int book_id;
    private int chapter_id;
    private int offset;

    public int getBook_id() {
        return book_id;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public int getOffset() {
        return offset;
    }
}
