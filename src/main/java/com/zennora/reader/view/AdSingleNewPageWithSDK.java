package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The reader's full-page ad area; with no ad it stays empty. */
public class AdSingleNewPageWithSDK extends FrameLayout {

    public AdSingleNewPageWithSDK(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
