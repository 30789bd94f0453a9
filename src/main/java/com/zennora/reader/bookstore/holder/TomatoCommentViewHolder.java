/*
 * Binds one ListBean to a recycled row and shows only the book's name. A bean without a book hides
 * the row. Otherwise a tap reports the bean and its book to the adapter's listener.
 */
package com.zennora.reader.bookstore.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.BookStoreAdapter;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;

/** A book row of the book store with its comment line (view type 31): the book's name; a tap opens it. */
public class TomatoCommentViewHolder extends RecyclerView.ViewHolder {
    private final BookStoreAdapter.BookStoreClickListener listener;
    private final TextView nameText;

    public TomatoCommentViewHolder(View itemView, BookStoreAdapter.BookStoreClickListener listener) {
        super(itemView);
        this.listener = listener;
        nameText = (TextView) itemView.findViewById(R.id.tv_book_name);
    }

    public void bind(final NewBookStoreListRespBean.ListBean bean, int position) {
        // A recycled row keeps its last visibility, so it is hidden here and made visible again
        // below when a book is present.
        if (bean.getBook() == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        nameText.setText(bean.getBook().getName());
        // Each bind sets a new listener that captures the current bean, so a reused row opens the
        // book it shows now. Nothing happens on a tap when the listener is null.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBookClick(bean, bean.getBook());
                }
            }
        });
    }
}
