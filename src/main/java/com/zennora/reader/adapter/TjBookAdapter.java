/*
 * Builds each pager page in code from a BookHistoryTjBean: a 54x72dp cover loaded by Glide beside
 * a column with the name and a description of at most two lines. setData copies the books into the
 * adapter. Because getItemPosition returns POSITION_NONE, the pager destroys and rebuilds every
 * page on each notifyDataSetChanged. The listener gets onItemReport every time a page is
 * instantiated, so the same book is reported again whenever the pager builds its page again.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennora.reader.mvp.model.BookHistoryTjBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the reading history's recommendation banner: one book per page, its cover beside
 * its name and description. A tap goes to the click listener, and each page built is reported
 * to it as well.
 */
public class TjBookAdapter extends PagerAdapter {
    private final Context context;
    private final List<BookHistoryTjBean> books = new ArrayList<>();
    private TjBookClickListener listener;

    /** Told of taps on a book and of each book page built. */
    public interface TjBookClickListener {
        void onItemClick(int position, View view, BookHistoryTjBean bookInfo);

        void onItemReport(int position, BookHistoryTjBean bookInfo);
    }

    public TjBookAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(TjBookClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<BookHistoryTjBean> data) {
        books.clear();
        if (data != null) {
            books.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** The book at the position, or null. */
    public BookHistoryTjBean getItem(int position) {
        // Positions out of range give null instead of throwing.
        return position >= 0 && position < books.size() ? books.get(position) : null;
    }

    public int getItemCount() {
        return books.size();
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is itself the key object returned by instantiateItem, so an identity check
        // is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final BookHistoryTjBean book = books.get(position);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.HORIZONTAL);
        page.setGravity(Gravity.CENTER_VERTICAL);
        // 12dp serves both as the page's padding and, below, as the gap between the cover and the
        // texts.
        int padding = (int) (12 * density);
        page.setPadding(padding, padding, padding, padding);
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(cover, new LinearLayout.LayoutParams((int) (54 * density), (int) (72 * density)));
        Glide.with(context).load(book.getCover()).into(cover);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        TextView name = new TextView(context);
        name.setText(book.getName());
        texts.addView(name);
        TextView description = new TextView(context);
        description.setMaxLines(2);
        description.setText(book.getDescription());
        texts.addView(description);
        // Width 0 with weight 1 lets the text column take all the width left beside the fixed-size
        // cover.
        page.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position and book captured when this page was built.
                    listener.onItemClick(position, v, book);
                }
            }
        });
        // The page has to be in the container before it is returned, as PagerAdapter expects.
        container.addView(page);
        if (listener != null) {
            listener.onItemReport(position, book);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so removing it undoes the
        // addView there.
        container.removeView((View) object);
    }
}
