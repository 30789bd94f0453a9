package com.zennora.reader.bookstore.holder;

import android.view.View;

import com.zennora.reader.adapter.BookStoreAdapter;

/** The book store's book list section (view type 23): its title and books. */
public class BookStoneListViewHolder extends SectionBooksViewHolder {
    public BookStoneListViewHolder(android.content.Context context, View itemView, BookStoreAdapter.BookStoreClickListener listener) {
        super(itemView, listener);
    }
}
