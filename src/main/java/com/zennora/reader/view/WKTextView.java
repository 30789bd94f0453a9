/*
 * A TextView built from a layout that adds nothing to the platform's behaviour.
 */
package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view. */
public class WKTextView extends TextView {
    public WKTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
