package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h_2;

/**
 * Stand-in for SmartRefreshLayout's OnLoadMoreListener (obfuscated name a in the app): told when
 * the user pulls past the end of the list to load more.
 */
public interface a {
    void G1(h_2 refreshLayout);
}
