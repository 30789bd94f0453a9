package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for SmartRefreshLayout's BallPulseFooter: the footer shown while more items load.
 */
public class BallPulseFooter extends View {
    public BallPulseFooter(Context context) {
        super(context);
    }
}
