package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The space a page keeps under the status bar. */
public class FittableStatusBar extends View {
    public FittableStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
