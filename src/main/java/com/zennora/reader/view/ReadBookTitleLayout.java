package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The reader's title strip; holds what its layout gives it. */
public class ReadBookTitleLayout extends FrameLayout {

    public ReadBookTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
