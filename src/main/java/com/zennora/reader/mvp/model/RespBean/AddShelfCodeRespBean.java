package com.zennora.reader.mvp.model.RespBean;

/**
 * The answer to adding a book to the shelf; the custom data is the BookShelfModel added.
 */
public class AddShelfCodeRespBean extends BaseRespBean<Object> {
    /** The book the answer is about. */
    private int book_id;

    public int getBookId() {
        return book_id;
    }

    public void setBookId(int bookId) {
        this.book_id = bookId;
    }
}
