package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout interface under its plain name: the refresh
 * layout as the plain-named listeners see it.
 */
public interface RefreshLayout {
}
