package com.zennora.reader.bean;

/**
 * Book start and book end pages: book_in and book_end are 1 when on.
 */
public class BookEndConf {
    public int book_in;
    public int book_end;
}
