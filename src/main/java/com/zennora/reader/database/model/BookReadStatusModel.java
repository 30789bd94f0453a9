package com.zennora.reader.database.model;

/**
 * Where the user is in a book: the chapter being read (its id and sequence number), the page
 * within it and the chapter's page count, the book's last chapter, and the chapter last listened
 * to for an audio book.
 */
public class BookReadStatusModel {
    public int book_id;
    public int chapter_id;
    public int last_chapter_seq_id;
    /** The page read within the last chapter, counted from 1. */
    public int last_chapter_inner_index;
    public int last_chapter_page_count;
    public int max_chapter_seq_id;
    public int ting_chapter_id;
    /** 1 when the book's next chapters are bought automatically while reading. */
    public int auto_buy;

    /** Share of the book read, in percent; 0 until known. */
    private float progress;

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
    /** When the book was last opened, in milliseconds since the epoch; 0 when never. */
    public long last_read_time;
    /** The chapter last read through to its end. */
    public int read_chapter_id;
    /** The offset read within the chapter being read. */
    public int chapter_offset;
    public String chapter_name;
    /** The progress through the book, in percent. */
    public int percent;
    /** When the book was last read, as "yyyy-MM-dd HH:mm:ss". */
    public String read_time;
    /** The position listened to within ting_chapter_id. */
    public int ting_chapter_offset;
    /** 1 for a txt book of the device's own. */
    public int is_local_book;
}
