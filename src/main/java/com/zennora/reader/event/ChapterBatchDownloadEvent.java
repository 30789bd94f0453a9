package com.zennora.reader.event;

/**
 * Posted when a batch download of a book's chapters for the request named by tag ended: code 0
 * done, -2 nothing free or bought to download, another value failed.
 */
public class ChapterBatchDownloadEvent {
    private final String tag;
    private final int bookId;
    private final int code;

    public ChapterBatchDownloadEvent(String tag, int bookId, int code) {
        this.tag = tag;
        this.bookId = bookId;
        this.code = code;
    }

    public String getTag() {
        return tag;
    }

    public int getBookId() {
        return bookId;
    }

    public int getCode() {
        return code;
    }
}
