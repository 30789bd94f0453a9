package com.zennora.reader.adapter.base;

import android.content.Context;
import android.view.View;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.view.TomatoImageGroup;

/**
 * The book store's "must see" list: one row per book (cover, name, description, author and
 * category); a tap on a row goes to the OnBookClickListener with its book and position.
 */
public class MustSeeAdapter extends RecyclerAdapter<BookInfoBean> {

    /** Told the book of the row tapped and its position. */
    public interface OnBookClickListener {
        void onItemClick(View v, BookInfoBean book, int position);
    }

    /** The source the page was opened from, kept for the rows' statistics. */
    private final String reportSource;

    public MustSeeAdapter(Context context, String reportSource, final OnBookClickListener listener) {
        super(context, R.layout.item_book_list);
        this.reportSource = reportSource;
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    listener.onItemClick(view, getItem(position), position);
                }
            }
        });
    }

    @Override
    public void convert(ViewHolder holder, int position, BookInfoBean item) {
        bindBook(holder, item);
    }

    /** Fills an item_book_list row with the book: cover, name, description, author, category and state. */
    public static void bindBook(ViewHolder holder, BookInfoBean item) {
        ((TomatoImageGroup) holder.getView(R.id.tomatoImageGroup)).setData(item.getCover(), item.getMark());
        holder.setText(R.id.txt_book_name, item.getName());
        holder.setText(R.id.txt_desc, item.getDescription());
        holder.setText(R.id.txt_auth, item.getAuthor_name());
        holder.setText(R.id.txt_cate, item.getCate1_name());
        holder.setText(R.id.txt_finish, item.getFinish_cn());
        holder.setText(R.id.txt_word_count, item.getWord_count_cn());
    }
}
