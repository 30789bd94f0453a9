package com.zennora.reader.database.model;

/**
 * One volume of a book: a named group of consecutive chapters (a chapter names its volume by
 * volume_id), ordered in the book by seq_id.
 */
public class BookVolumeModel {
    public int id;
    public int seq_id;
    public String name;
}
