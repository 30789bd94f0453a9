package com.zennora.reader.event;

import com.zennora.reader.database.model.BookReadStatusModel;

/**
 * Posted when the reading position in a book changed, from the page that read it (from) to the
 * page that shows it (to, e.g. the bookshelf): the book and its read status.
 */
public class ReadProgressChangedEvent {
    private final String from;
    private final String to;
    private int bookid;
    private BookReadStatusModel data;

    public ReadProgressChangedEvent(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public BookReadStatusModel getData() {
        return data;
    }

    public void setData(BookReadStatusModel data) {
        this.data = data;
    }

    /** True when the event is meant for the page named (its "to"). */
    public boolean arrived(String page) {
        return page.equals(to);
    }
}
