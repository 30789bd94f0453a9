package com.zennora.reader.database.model;

/**
 * A book's detail as stored locally: id, title and cover address.
 */
public class BookDetailModel {
    public int id;
    public String name;
    public String cover;

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}
