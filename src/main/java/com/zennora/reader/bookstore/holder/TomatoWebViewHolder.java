package com.zennora.reader.bookstore.holder;

import android.view.View;

import com.zennora.reader.adapter.BookStoreAdapter;

/** The book store's web section (view type 34): its title and books. */
public class TomatoWebViewHolder extends SectionBooksViewHolder {
    public TomatoWebViewHolder(View itemView, BookStoreAdapter.BookStoreClickListener listener) {
        super(itemView, listener);
    }
}
