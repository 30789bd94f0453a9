package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The reader's video ad area; with no ad it stays empty. */
public class AdCustomVideo extends FrameLayout {

    public AdCustomVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
