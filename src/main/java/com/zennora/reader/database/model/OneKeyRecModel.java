package com.zennora.reader.database.model;

/**
 * Whether the user pressed "recommend this book" for a book: the book, the kind of
 * recommendation (0 the end-of-book page's) and has_click 1 once pressed.
 */
public class OneKeyRecModel {
    private int book_id;
    private int type;
    private int has_click;

    public OneKeyRecModel(int bookId, int type, int hasClick) {
        this.book_id = bookId;
        this.type = type;
        this.has_click = hasClick;
    }

    public int getBook_id() {
        return book_id;
    }

    public int getType() {
        return type;
    }

    public int getHas_click() {
        return has_click;
    }
}
