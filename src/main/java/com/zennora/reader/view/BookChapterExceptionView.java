package com.zennora.reader.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.mvp.model.RespBean.RecommendSimilarRespBean;
import com.zennora.reader.util.ActivityNavigator;

import java.util.List;

/**
 * Shown instead of a book that cannot be shown (taken off the shelves): a title, books like it
 * (tapping one opens it) and a button to the book store.
 */
public class BookChapterExceptionView extends LinearLayout {

    public interface GoBookStoreListener {
        void goBookStore();
    }

    private final TextView titleView;
    private final LinearLayout booksLayout;
    private GoBookStoreListener listener;

    public BookChapterExceptionView(Context context) {
        this(context, null);
    }

    public BookChapterExceptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white_main));
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setText(R.string.book_not_found);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.gray_33));
        addView(titleView);
        booksLayout = new LinearLayout(context);
        booksLayout.setOrientation(VERTICAL);
        booksLayout.setPadding(0, padding, 0, padding);
        addView(booksLayout);
        TextView storeButton = new TextView(context);
        storeButton.setText(R.string.go_book_store);
        storeButton.setTextColor(ContextCompat.getColor(context, R.color.red_main));
        storeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.goBookStore();
                }
            }
        });
        addView(storeButton);
    }

    public void setGoBookStoreListener(GoBookStoreListener listener) {
        this.listener = listener;
    }

    public void setBookName(String title) {
        titleView.setText(title);
    }

    public void setBooks(List<RecommendSimilarRespBean.DataBean.ItemsBean> books) {
        booksLayout.removeAllViews();
        for (final RecommendSimilarRespBean.DataBean.ItemsBean book : books) {
            TextView bookView = new TextView(getContext());
            bookView.setText(book.getName());
            bookView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_33));
            bookView.setPadding(0, 8, 0, 8);
            bookView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openBookDetail(getContext(), book.getId());
                }
            });
            booksLayout.addView(bookView);
        }
    }
}
