package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The reader's banner area for the book's detail; holds what its layout gives it. */
public class NewReadDetailBannerView extends FrameLayout {

    public NewReadDetailBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
