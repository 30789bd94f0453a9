package com.zennora.reader.view;

import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

/**
 * Told by a SmartRefreshLayout (set with its setOnMultiPurposeListener) when a refresh has ended,
 * so the page can apply what it held back while the refresh was on screen.
 */
public interface SubscribeCompleteListener extends OnMultiPurposeListener {
}
