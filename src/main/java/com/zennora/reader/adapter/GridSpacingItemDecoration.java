package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennora.reader.util.DensityUtil;

/**
 * Spacing around the rows of a shelf list: a horizontal edge spacing and a vertical spacing
 * between rows, in pixels (8 dp and 8 dp by default).
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int edgeSpacing;
    private final int rowSpacing;

    public GridSpacingItemDecoration(Context context) {
        this(context, DensityUtil.dp2px(8.0F), DensityUtil.dp2px(8.0F));
    }

    public GridSpacingItemDecoration(Context context, int edgeSpacing, int rowSpacing) {
        this.edgeSpacing = edgeSpacing;
        this.rowSpacing = rowSpacing;
    }

    /** Called once the decoration is made, before it is added to a list. */
    public void init() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(edgeSpacing, 0, edgeSpacing, rowSpacing);
    }
}
