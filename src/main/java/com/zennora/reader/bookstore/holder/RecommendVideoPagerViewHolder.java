/*
 * Shows the video section through SectionBooksViewHolder's title and book list. Its own bind only
 * takes the position first and forwards to the base bind.
 */
package com.zennora.reader.bookstore.holder;

import android.view.View;

import com.zennora.reader.adapter.BookStoreAdapter;

/** The book store's video section (view types 21, 22): its title and books. */
public class RecommendVideoPagerViewHolder extends SectionBooksViewHolder {
    public RecommendVideoPagerViewHolder(View itemView, BookStoreAdapter.BookStoreClickListener listener, BookStoreAdapter.VideoBannerListener videoListener) {
        super(itemView, listener);
    }

    public void bind(int position, com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean.DataBean data) {
        bind(data, position);
    }
}
