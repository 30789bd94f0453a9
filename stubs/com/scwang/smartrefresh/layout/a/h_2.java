package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout interface (obfuscated name h_2 in the app): the
 * refresh layout as its listeners see it.
 */
public interface h_2 {
    /** Ends the load-more in progress. */
    h_2 c();
}
