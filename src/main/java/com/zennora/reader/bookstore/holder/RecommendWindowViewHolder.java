package com.zennora.reader.bookstore.holder;

import android.view.View;

import com.zennora.reader.adapter.BookStoreAdapter;

/** The book store's recommend window section (view type 25): its title and books. */
public class RecommendWindowViewHolder extends SectionBooksViewHolder {
    public RecommendWindowViewHolder(View itemView, BookStoreAdapter.BookStoreClickListener listener, com.zennora.reader.view.WKRecyclerView recyclerView) {
        super(itemView, listener);
    }
}
