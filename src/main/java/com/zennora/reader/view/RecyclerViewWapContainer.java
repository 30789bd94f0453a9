package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The frame of the reader's web-page list; holds what its layout gives it. */
public class RecyclerViewWapContainer extends FrameLayout {

    public RecyclerViewWapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
