package com.zennora.reader.bookstore.holder;

import android.view.View;

import com.zennora.reader.adapter.BookStoreAdapter;

/** The book store's category tags section (view type 24): its title and books. */
public class CateTagsViewHolder extends SectionBooksViewHolder {
    public CateTagsViewHolder(View itemView, BookStoreAdapter.BookStoreClickListener listener) {
        super(itemView, listener);
    }
}
