package com.zennora.reader.event;

/**
 * Posted while a book's chapters download for the request named by tag: progress in percent.
 */
public class DownloadProgressEvent {
    private final String tag;
    private final int bookId;
    private final int progress;

    public DownloadProgressEvent(String tag, int bookId, int progress) {
        this.tag = tag;
        this.bookId = bookId;
        this.progress = progress;
    }

    public String getTag() {
        return tag;
    }

    public int getBookId() {
        return bookId;
    }

    public int getProgress() {
        return progress;
    }
}
