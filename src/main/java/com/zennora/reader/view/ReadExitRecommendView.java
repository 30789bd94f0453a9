package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The books recommended when leaving the reader; holds what its layout gives it. */
public class ReadExitRecommendView extends FrameLayout {

    public ReadExitRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
