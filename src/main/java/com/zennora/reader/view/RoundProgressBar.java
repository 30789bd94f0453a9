package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The round progress mark of the reader's audio control. */
public class RoundProgressBar extends View {

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
