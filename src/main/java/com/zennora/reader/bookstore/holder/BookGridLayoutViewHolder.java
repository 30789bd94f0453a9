package com.zennora.reader.bookstore.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.BookStoreAdapter;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;

import java.util.List;

/** A grid of a section's books in one row of the book store (view type 18); a tap opens a book. */
public class BookGridLayoutViewHolder extends RecyclerView.ViewHolder {
    private final BookStoreAdapter.BookStoreClickListener listener;
    private final LinearLayout booksLayout;

    public BookGridLayoutViewHolder(View itemView, BookStoreAdapter.BookStoreClickListener listener) {
        super(itemView);
        this.listener = listener;
        booksLayout = (LinearLayout) itemView.findViewById(R.id.ll_books);
    }

    public void bind(List<NewBookStoreListRespBean.ListBean> list, int position) {
        booksLayout.removeAllViews();
        SectionBooksViewHolder.bindBooks(booksLayout, list, listener);
    }
}
