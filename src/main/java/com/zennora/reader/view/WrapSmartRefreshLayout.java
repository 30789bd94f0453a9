package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/** The refresh layout around the reader's web-page list. */
public class WrapSmartRefreshLayout extends SmartRefreshLayout {

    public WrapSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
