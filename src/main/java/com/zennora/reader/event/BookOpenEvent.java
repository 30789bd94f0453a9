package com.zennora.reader.event;

/** A book was opened for reading: the shelf stamps it as just read. */
public class BookOpenEvent {
    private final int book_id;

    public BookOpenEvent(int bookId) {
        this.book_id = bookId;
    }

    public int getBook_id() {
        return book_id;
    }
}
