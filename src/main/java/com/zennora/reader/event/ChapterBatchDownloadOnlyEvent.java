package com.zennora.reader.event;

/**
 * Posted when a book's chapters were all downloaded without buying (download only).
 */
public class ChapterBatchDownloadOnlyEvent {
    private final int bookId;

    public ChapterBatchDownloadOnlyEvent(int bookId) {
        this.bookId = bookId;
    }

    public int getBookId() {
        return bookId;
    }
}
