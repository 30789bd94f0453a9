package com.zennora.reader.event;

/**
 * Posted after reading history was deleted: bookId is the removed book, -1 when the whole
 * history or several books went; delete is true when the user deleted it.
 */
public class BookHistoryDeleteEvent {
    private final int bookId;
    private final boolean delete;

    public BookHistoryDeleteEvent(int bookId, boolean delete) {
        this.bookId = bookId;
        this.delete = delete;
    }

    public int getBookId() {
        return bookId;
    }

    public boolean isDelete() {
        return delete;
    }
}
