package com.zennora.reader.bookstore.holder;

import android.view.View;

import com.zennora.reader.adapter.BookStoreAdapter;

/** The book store's rounded section title (view types 996, 993): the section's title and books. */
public class CornerSectionTitleViewHolder extends SectionBooksViewHolder {
    public CornerSectionTitleViewHolder(View itemView, BookStoreAdapter.BookStoreClickListener listener) {
        super(itemView, listener);
    }
}
