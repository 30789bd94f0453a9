package com.zennora.reader.stat;

/**
 * Item codes of the app's statistics events, for the places that name them.
 */
public enum ItemCode {
    /** A book recommended on a book's detail page. */
    BOOK_DETAIL_RECOMMEND("wkr701");

    public final String code;

    ItemCode(String code) {
        this.code = code;
    }
}
