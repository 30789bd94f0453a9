package com.zennora.reader.bean;

/**
 * One row of a list made of several kinds of rows: its kind (the adapter's view type) and the
 * data it shows.
 */
public class NodeDataWraper implements com.zennora.reader.item.BookStoreItem {
    private final int type;
    private final Object data;

    public NodeDataWraper(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getItemViewType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    /** True when the row's book shakes with the shelf (a new recommendation); none does yet. */
    private boolean animWithShelf;
    /** True when the row's book is one shipped with the app rather than recommended by the server. */
    private boolean localPreloadBook;

    public boolean isAnimWithShelf() {
        return animWithShelf;
    }

    public boolean isLocalPreloadBook() {
        return localPreloadBook;
    }
}
