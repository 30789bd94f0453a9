package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The top menu of the reader's web-page list; holds what its layout gives it. */
public class WapScrollTopMenu extends FrameLayout {

    public WapScrollTopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
