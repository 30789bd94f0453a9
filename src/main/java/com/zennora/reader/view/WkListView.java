package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/** An expandable list with one header view. */
public class WkListView extends ExpandableListView {
    public WkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderView(View view) {
        addHeaderView(view);
    }
}
