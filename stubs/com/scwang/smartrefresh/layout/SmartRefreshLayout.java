package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.h_2;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.d.a;
import com.scwang.smartrefresh.layout.d.c_2;
import com.scwang.smartrefresh.layout.d.d_2;
import com.scwang.smartrefresh.layout.d.HeaderFinishListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Stand-in for SmartRefreshLayout (the pull-to-refresh / pull-to-load-more container), keeping
 * the obfuscated method names the app calls. It holds its content like a FrameLayout, keeps the
 * listeners and switches, and tracks whether a refresh or a load-more is in progress.
 */
public class SmartRefreshLayout extends FrameLayout implements h_2, RefreshLayout {
    private c_2 refreshListener;
    private a loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableOverScrollBounce = true;
    private boolean refreshing;
    private boolean loadingMore;
    private View footer;
    private boolean noMoreData;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** setOnLoadMoreListener. */
    public SmartRefreshLayout V(a listener) {
        loadMoreListener = listener;
        return this;
    }

    /** setOnRefreshListener. */
    public SmartRefreshLayout X(c_2 listener) {
        refreshListener = listener;
        return this;
    }

    /** finishRefresh: a listener set with W hears that the refresh ended. */
    public SmartRefreshLayout B() {
        boolean wasRefreshing = refreshing;
        refreshing = false;
        if (wasRefreshing && headerFinishListener != null) {
            headerFinishListener.y1(null, true);
        }
        return this;
    }

    /** finishLoadMore. */
    public SmartRefreshLayout y() {
        loadingMore = false;
        return this;
    }

    /** finishLoadMore, as its listeners call it. */
    @Override
    public h_2 c() {
        return y();
    }

    /** setEnableLoadMore. */
    public SmartRefreshLayout Q(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** setEnableRefresh. */
    public SmartRefreshLayout T(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /** setEnableOverScrollBounce. */
    public SmartRefreshLayout P(boolean enabled) {
        enableOverScrollBounce = enabled;
        return this;
    }

    /** setRefreshFooter: the view shown under the content while more items load. */
    public SmartRefreshLayout Z(View footerView) {
        footer = footerView;
        return this;
    }

    /** setOnRefreshLoadMoreListener: one listener told of both refresh and load-more. */
    public SmartRefreshLayout Y(d_2 listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    /** finishLoadMore(delayed): ends the load-more after the given delay in milliseconds. */
    public SmartRefreshLayout z(int delayed) {
        if (delayed <= 0) {
            return y();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                y();
            }
        }, delayed);
        return this;
    }

    /** setNoMoreData: true once the last page is loaded, so no further load-more is asked for. */
    public SmartRefreshLayout U(boolean noMore) {
        noMoreData = noMore;
        return this;
    }

    /** The plain-named setOnRefreshLoadMoreListener. */
    public SmartRefreshLayout setOnRefreshLoadMoreListener(final OnRefreshLoadMoreListener listener) {
        return Y(new d_2() {
            @Override
            public void F2(h_2 layout) {
                listener.onRefresh(SmartRefreshLayout.this);
            }

            @Override
            public void G1(h_2 layout) {
                listener.onLoadMore(SmartRefreshLayout.this);
            }
        });
    }

    /** finishRefresh(success). */
    public SmartRefreshLayout E(boolean success) {
        return B();
    }

    /** The plain-named finishRefresh. */
    public SmartRefreshLayout finishRefresh() {
        return B();
    }

    /** The plain-named finishLoadMore(delayed). */
    public SmartRefreshLayout finishLoadMore(int delayed) {
        return z(delayed);
    }

    private HeaderFinishListener headerFinishListener;

    /** isRefreshing: true while a refresh is in progress. */
    public boolean k() {
        return refreshing;
    }

    /** setOnMultiPurposeListener, for the header-finished part: told when a refresh ends. */
    public SmartRefreshLayout W(HeaderFinishListener listener) {
        headerFinishListener = listener;
        return this;
    }
}
