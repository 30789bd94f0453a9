package com.scwang.smartrefresh.layout.listener;

/**
 * Stand-in for SmartRefreshLayout's OnRefreshLoadMoreListener: told when the list is pulled down
 * to refresh and when it is pulled past its end to load more.
 */
public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
