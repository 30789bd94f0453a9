package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rankings a book is on, one at a time, turning every three seconds while the page is
 * resumed; each one shown and each tap are told to the listener.
 */
public class BookDetailBannerView extends TextView {

    public interface OnBannerListener {
        void onBannerClick(BookDetailRespBean.DataBean.RankDataBean data);

        void onBannerShow(BookDetailRespBean.DataBean.RankDataBean data);
    }

    private static final long TURN_MILLIS = 3000L;

    private final List<BookDetailRespBean.DataBean.RankDataBean> banners = new ArrayList<>();
    private OnBannerListener listener;
    private int current;
    private boolean resumed = true;
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (banners.size() > 1 && resumed) {
                current = (current + 1) % banners.size();
                showCurrent();
                postDelayed(this, TURN_MILLIS);
            }
        }
    };

    public BookDetailBannerView(Context context) {
        this(context, null);
    }

    public BookDetailBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && current < banners.size()) {
                    listener.onBannerClick(banners.get(current));
                }
            }
        });
    }

    public void setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
    }

    public void setData(List<BookDetailRespBean.DataBean.RankDataBean> list) {
        removeCallbacks(turnTask);
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
        current = 0;
        showCurrent();
        postDelayed(turnTask, TURN_MILLIS);
    }

    /** Turning goes on only while the page is resumed. */
    public void setResume(boolean resume) {
        resumed = resume;
        removeCallbacks(turnTask);
        if (resume) {
            postDelayed(turnTask, TURN_MILLIS);
        }
    }

    /** Stops turning and forgets the listener, when the page closes. */
    public void release() {
        removeCallbacks(turnTask);
        listener = null;
    }

    private void showCurrent() {
        if (current >= banners.size()) {
            setText("");
            return;
        }
        setText(banners.get(current).getRank_name());
        if (listener != null) {
            listener.onBannerShow(banners.get(current));
        }
    }
}
