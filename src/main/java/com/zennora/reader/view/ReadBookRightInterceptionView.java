package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A panel laid over the right of the read page; holds what its layout gives it. */
public class ReadBookRightInterceptionView extends FrameLayout {

    public ReadBookRightInterceptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
