package com.zennora.reader.bookstore.holder;

import android.view.View;

import com.zennora.reader.adapter.BookStoreAdapter;

/** The book store's official book list section (view type 32): its title and books. */
public class OfficialBookListViewHolder extends SectionBooksViewHolder {
    public OfficialBookListViewHolder(View itemView, BookStoreAdapter.BookStoreClickListener listener) {
        super(itemView, listener);
    }
}
