package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The reader's earn-coins entry; it holds no views of its own that take the reading theme. */
public class EarnCoinsLayout extends FrameLayout {

    public EarnCoinsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the reader's theme again; nothing of this layout is coloured by it. */
    public void updateTheme() {
    }
}
