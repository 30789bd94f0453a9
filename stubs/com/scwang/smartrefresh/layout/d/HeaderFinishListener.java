package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.e_2;

/**
 * Stand-in for the part of SmartRefreshLayout's OnMultiPurposeListener the app uses (its method
 * keeps the obfuscated name y1): told when the refresh header finished, i.e. the refresh ended.
 */
public interface HeaderFinishListener {
    void y1(e_2 header, boolean success);
}
