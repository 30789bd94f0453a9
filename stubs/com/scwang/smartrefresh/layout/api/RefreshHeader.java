package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's RefreshHeader interface: the header shown while the list
 * refreshes.
 */
public interface RefreshHeader {
}
