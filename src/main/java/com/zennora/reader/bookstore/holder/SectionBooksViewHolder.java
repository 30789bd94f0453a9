/*
 * bind sets the title and its tap, clears the book layout and refills it through bindBooks, which
 * BookGridLayoutViewHolder also calls for its own layout. Every tap goes to the shared
 * BookStoreAdapter listener: a title tap reports the section's DataBean, and a book tap reports
 * its ListBean with its book.
 */
package com.zennora.reader.bookstore.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.BookStoreAdapter;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;

/**
 * A book store section shown as one row: its title (a tap opens the section) and its books'
 * names (a tap opens the book). The section rows of BookStoreAdapter's other types build on it.
 */
class SectionBooksViewHolder extends RecyclerView.ViewHolder {
    /**
     * Package-visible and may be null. Every tap handler checks it before calling.
     */
    final BookStoreAdapter.BookStoreClickListener listener;
    private final TextView titleText;
    private final LinearLayout booksLayout;

    SectionBooksViewHolder(View itemView, BookStoreAdapter.BookStoreClickListener listener) {
        super(itemView);
        this.listener = listener;
        titleText = (TextView) itemView.findViewById(R.id.tv_title);
        booksLayout = (LinearLayout) itemView.findViewById(R.id.ll_books);
    }

    public void bind(final NewBookStoreListRespBean.DataBean data, int position) {
        titleText.setText(data.getTitle());
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderClick(data);
                }
            }
        });
        // Rows are recycled, so the old names are removed first. Without this, a rebound row would
        // also show the previous section's books. A null list leaves the layout empty.
        booksLayout.removeAllViews();
        if (data.getList() != null) {
            bindBooks(booksLayout, data.getList(), listener);
        }
    }

    /**
     * Adds one TextView per entry, in list order. Null entries and entries without a book are
     * skipped, so a list of five with one empty entry gives four names. The list itself must not
     * be null.
     */
    static void bindBooks(LinearLayout layout, java.util.List<NewBookStoreListRespBean.ListBean> list,
                          final BookStoreAdapter.BookStoreClickListener listener) {
        for (final NewBookStoreListRespBean.ListBean bean : list) {
            if (bean == null || bean.getBook() == null) {
                continue;
            }
            TextView nameText = new TextView(layout.getContext());
            nameText.setText(bean.getBook().getName());
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBookClick(bean, bean.getBook());
                    }
                }
            });
            layout.addView(nameText);
        }
    }
}
