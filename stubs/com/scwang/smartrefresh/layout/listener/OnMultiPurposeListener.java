package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Stand-in for the part of SmartRefreshLayout's OnMultiPurposeListener the app uses: told when
 * the refresh header finished, i.e. the refresh ended.
 */
public interface OnMultiPurposeListener {
    void onHeaderFinish(RefreshHeader header, boolean success);
}
