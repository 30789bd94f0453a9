package com.zennora.reader.event;

/**
 * Posted with how many of a book's chapters are not stored on the device (-1 when unknown), for
 * the request its tag names.
 */
public class UndownloadedChaptersCountEvent {
    private final Object tag;
    private final int bookId;
    private final int count;

    public UndownloadedChaptersCountEvent(Object tag, int bookId, int count) {
        this.tag = tag;
        this.bookId = bookId;
        this.count = count;
    }

    public Object getTag() {
        return tag;
    }

    public int getBookId() {
        return bookId;
    }

    public int getCount() {
        return count;
    }
}
