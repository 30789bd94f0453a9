package com.zennora.reader.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The reader's list of a chapter shown as a web page. */
public class WapScrollRecyclerView extends RecyclerView {

    public WapScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
