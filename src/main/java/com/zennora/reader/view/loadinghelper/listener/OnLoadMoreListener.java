package com.zennora.reader.view.loadinghelper.listener;

/**
 * Told by a LoadMoreHelper when its list was scrolled to the end and more items should load.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
