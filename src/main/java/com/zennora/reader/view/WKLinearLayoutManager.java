package com.zennora.reader.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The app's LinearLayoutManager for its lists.
 */
public class WKLinearLayoutManager extends LinearLayoutManager {
    public WKLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /** A vertical list, laid out from the top. */
    public WKLinearLayoutManager(Context context) {
        super(context);
    }
}
