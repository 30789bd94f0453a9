package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h_2;

/**
 * Stand-in for SmartRefreshLayout's OnRefreshListener (obfuscated name c_2 in the app): told when
 * the user pulls the list down to refresh it.
 */
public interface c_2 {
    void F2(h_2 refreshLayout);
}
