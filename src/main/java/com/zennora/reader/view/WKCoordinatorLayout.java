/*
 * A plain CoordinatorLayout subclass; it adds no behaviour and offers only the constructor layout
 * inflation calls.
 */
package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;

/** The shelf page coordinator layout. */
public class WKCoordinatorLayout extends android.support.design.widget.CoordinatorLayout {
    public WKCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
