package com.zennora.reader.item;

/**
 * One row of the book store feed (BookStoreAdapter, BookStoreAdapter2): its view type picks the
 * row's layout and holder.
 */
public interface BookStoreItem {
    int getItemViewType();
}
