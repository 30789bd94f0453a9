package com.zennora.reader.bookstore.holder;

import android.view.View;

import com.zennora.reader.adapter.BookStoreAdapter;

/** The book store's "recommended for you" section (view type 19): its title and books. */
public class CustomerRecommendViewHolder extends SectionBooksViewHolder {
    public CustomerRecommendViewHolder(View itemView, BookStoreAdapter.BookStoreClickListener listener) {
        super(itemView, listener);
    }
}
