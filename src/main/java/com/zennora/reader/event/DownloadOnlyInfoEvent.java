package com.zennora.reader.event;

/**
 * Posted with a book's download state: hasLocal 1 when some chapters are stored on the device,
 * and how many are not.
 */
public class DownloadOnlyInfoEvent {
    private final int bookId;
    private final int hasLocal;
    private final int noLocalCount;

    public DownloadOnlyInfoEvent(int bookId, int hasLocal, int noLocalCount) {
        this.bookId = bookId;
        this.hasLocal = hasLocal;
        this.noLocalCount = noLocalCount;
    }

    public int getBookId() {
        return bookId;
    }

    public int getHasLocal() {
        return hasLocal;
    }

    public int getNoLocalCount() {
        return noLocalCount;
    }
}
