package com.zennora.reader.database.model;

/**
 * One chapter of a book as stored locally: its id, its place in the book and the ids of the
 * chapters before and after it (0 when there is none).
 */
public class BookChapterModel {
    public int id;
    public int seq_id;
    public String name;
    public int prev_chapter_id;
    public int next_chapter_id;
}
