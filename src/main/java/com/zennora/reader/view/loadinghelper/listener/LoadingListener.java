package com.zennora.reader.view.loadinghelper.listener;

/**
 * The page's side of a LoadingHelper: asked to load the next page, when the list is scrolled to
 * its end or the footer's retry is tapped.
 */
public interface LoadingListener {
    void onRetry();
}
