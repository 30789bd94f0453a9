package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout interface: the refresh layout as its listeners
 * see it.
 */
public interface RefreshLayout {
    /** Ends the load-more in progress. */
    RefreshLayout finishLoadMore();
}
