package com.zennora.reader.database.model;

/**
 * The recommendation ids a book was recommended with (upack and cpack), reported again when the
 * book is opened later.
 */
public class RecommendModel {
    public int book_id;
    public String upack;
    public String cpack;

    public RecommendModel() {
    }

    public RecommendModel(int bookId, String cpack, String upack) {
        this.book_id = bookId;
        this.cpack = cpack;
        this.upack = upack;
    }

    public String getUpack() {
        return upack;
    }

    public String getCpack() {
        return cpack;
    }
}
