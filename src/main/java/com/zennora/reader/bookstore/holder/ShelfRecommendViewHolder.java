package com.zennora.reader.bookstore.holder;

import android.view.View;

import com.zennora.reader.adapter.BookStoreAdapter;

/** The book store's shelf-and-recommend section (view type 41): its title and books. */
public class ShelfRecommendViewHolder extends SectionBooksViewHolder {
    public ShelfRecommendViewHolder(View itemView, android.support.v4.app.Fragment fragment, BookStoreAdapter.BookStoreClickListener listener, com.zennora.reader.view.WKRecyclerView recyclerView) {
        super(itemView, listener);
    }
}
