package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Stand-in for SmartRefreshLayout (the pull-to-refresh / pull-to-load-more container). It holds
 * its content like a FrameLayout, keeps the listeners and switches, and tracks whether a refresh
 * or a load-more is in progress.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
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

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** A listener set with setOnMultiPurposeListener hears that the refresh ended. */
    public SmartRefreshLayout finishRefresh() {
        boolean wasRefreshing = refreshing;
        refreshing = false;
        if (wasRefreshing && multiPurposeListener != null) {
            multiPurposeListener.onHeaderFinish(null, true);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        loadingMore = false;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        enableOverScrollBounce = enabled;
        return this;
    }

    /** The view shown under the content while more items load. */
    public SmartRefreshLayout setRefreshFooter(View footerView) {
        footer = footerView;
        return this;
    }

    /** One listener told of both refresh and load-more. */
    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    /** Ends the load-more after the given delay in milliseconds. */
    public SmartRefreshLayout finishLoadMore(int delayed) {
        if (delayed <= 0) {
            return finishLoadMore();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                finishLoadMore();
            }
        }, delayed);
        return this;
    }

    /** True once the last page is loaded, so no further load-more is asked for. */
    public SmartRefreshLayout setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        return this;
    }

    public SmartRefreshLayout finishRefresh(boolean success) {
        return finishRefresh();
    }

    private OnMultiPurposeListener multiPurposeListener;

    /** True while a refresh is in progress. */
    public boolean isRefreshing() {
        return refreshing;
    }

    /** For the header-finished part: told when a refresh ends. */
    public SmartRefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }
}
