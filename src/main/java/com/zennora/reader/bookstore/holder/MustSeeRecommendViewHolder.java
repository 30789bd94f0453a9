package com.zennora.reader.bookstore.holder;

import android.view.View;

import com.zennora.reader.adapter.BookStoreAdapter;

/** The book store's must-read section (view type 43): its title and books. */
public class MustSeeRecommendViewHolder extends SectionBooksViewHolder {
    public MustSeeRecommendViewHolder(View itemView, BookStoreAdapter.BookStoreClickListener listener) {
        super(itemView, listener);
    }

    public void bind(com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean.DataBean data) {
        bind(data, getAdapterPosition());
    }
}
