package com.zennora.reader.adapter;

import android.content.Context;

/** The spacing of the shelf's rows in list mode: edge spacing at the sides, row spacing below. */
public class ShelfListItemDecoration extends GridSpacingItemDecoration {
    public ShelfListItemDecoration(Context context, int edgeSpacing, int rowSpacing) {
        super(context, edgeSpacing, rowSpacing);
    }

    /** The spacing between the items of a row of spanCount columns; -1 for none. */
    protected int getItemSpacing(int spanCount) {
        return -1;
    }
}
