package com.zennora.reader.database.model;

/**
 * A book in the user's reading history: the book, when it was last read (ms since the epoch),
 * and the time text the history page shows for it.
 */
public class BookHistoryModel {
    public int book_id;
    public String book_name;
    public String cover;
    /** Corner mark of the cover, 0 for none. */
    public int mark;
    /** 1 for an audio book. */
    public int audio_flag;
    /** When the book was last read, in milliseconds since the epoch. */
    public long time;
    /** The book's shelf status when it was read; 3 means it was taken off the shelf for good. */
    public int read_book_shelf_status;
    /** The time text shown in the list, filled in by the page; not stored. */
    public transient String showTime;
}
