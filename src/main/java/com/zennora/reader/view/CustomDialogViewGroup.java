package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The layer over the shelf that hosts its slide-in dialogs. */
public class CustomDialogViewGroup extends FrameLayout {
    public CustomDialogViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
