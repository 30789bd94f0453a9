package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The shade laid over the shelf while its banner is expanded. */
public class TouchHoleView extends View {
    public TouchHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
