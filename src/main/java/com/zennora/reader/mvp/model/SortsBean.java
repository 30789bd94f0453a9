package com.zennora.reader.mvp.model;

/**
 * A sort a book list offers: the field sent with the query (e.g. "favorite_count") and its name.
 */
public class SortsBean {
    private String field;
    private String name;

    public String getField() {
        return field;
    }

    public String getName() {
        return name;
    }
}
