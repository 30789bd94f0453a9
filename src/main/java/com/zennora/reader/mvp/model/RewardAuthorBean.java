package com.zennora.reader.mvp.model;

import java.io.Serializable;

/**
 * The reward-the-author information a book's page hands to the reward page. Serializable, as it
 * travels as an intent extra.
 */
public class RewardAuthorBean implements Serializable {

    /** The book (and chapter, -1 for none) the reward is for, and the book's cover mark. */
    private int bookId;
    private int chapterId;
    private int bookMark;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getBookMark() {
        return bookMark;
    }

    public void setBookMark(int bookMark) {
        this.bookMark = bookMark;
    }


    /** The author's name and the book's cover, shown on the reward page. */
    private String name;
    private String bookCover;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }
}
