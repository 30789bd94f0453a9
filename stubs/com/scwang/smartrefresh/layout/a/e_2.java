package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for SmartRefreshLayout's RefreshHeader interface (obfuscated name e_2 in the app): the
 * header shown while the list refreshes.
 */
public interface e_2 {
}
