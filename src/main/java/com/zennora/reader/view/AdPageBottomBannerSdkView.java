package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The reader's bottom banner ad area; with no ad it stays empty. */
public class AdPageBottomBannerSdkView extends FrameLayout {

    public AdPageBottomBannerSdkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
