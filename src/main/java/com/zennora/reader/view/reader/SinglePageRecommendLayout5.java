package com.zennora.reader.view.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The page of recommended books at a book's end; holds what its layout gives it. */
public class SinglePageRecommendLayout5 extends FrameLayout {

    public SinglePageRecommendLayout5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
