package com.zennora.reader.event;

/**
 * Posted when auto-buy of a book's next chapters was switched: state 1 on, 0 off.
 */
public class AutoBuyChangeEvent {
    private final int state;
    private final int bookId;

    public AutoBuyChangeEvent(int state, int bookId) {
        this.state = state;
        this.bookId = bookId;
    }

    public int getState() {
        return state;
    }

    public int getBookId() {
        return bookId;
    }
}
