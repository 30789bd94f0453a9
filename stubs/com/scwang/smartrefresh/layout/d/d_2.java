package com.scwang.smartrefresh.layout.d;

/**
 * Stand-in for SmartRefreshLayout's OnRefreshLoadMoreListener (obfuscated name d_2 in the app):
 * told both when the list is pulled down to refresh and when it is pulled past its end.
 */
public interface d_2 extends c_2, a {
}
