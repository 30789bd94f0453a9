package com.zennora.reader.database.model;

/**
 * A bookmark: the book and chapter, the character offset in the chapter it marks, and the
 * chapter's name and a little of the text there, shown in the bookmark list.
 */
public class BookmarkModel {
    public int book_id;
    public int chapter_id;
    public int offset;
    public String chapter_name;
    public String content;
}
