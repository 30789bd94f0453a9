package com.zennora.reader.bookdetail.model;

/**
 * One row of the book detail page: its type (1 detail, 2 content, 3 favourite header, 4 provider,
 * 5 favourite book, 6 comment header, 7 comment), its data and its place within its section.
 */
public class BookDetailItem<T> {
    private int type;
    private T data;
    private int position;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
