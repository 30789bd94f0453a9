package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * A book cover with its corner mark: the cover image fills the view, and a small badge shows in
 * the top-right corner when the book has a mark (free, VIP, ...).
 */
public class TomatoImageGroup extends FrameLayout {
    private final ImageView coverView;
    private final View markView;

    public TomatoImageGroup(Context context) {
        this(context, null);
    }

    public TomatoImageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        markView = new View(context);
        markView.setBackgroundColor(Color.parseColor("#FF5A5F"));
        int size = (int) (12 * context.getResources().getDisplayMetrics().density);
        addView(markView, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        markView.setVisibility(GONE);
    }

    /** Shows a cover picture already loaded. */
    public void setImageBitmap(android.graphics.Bitmap bitmap) {
        coverView.setImageBitmap(bitmap);
    }

    /** Loads the cover at this url and shows the badge when mark is not 0. */
    public void setData(String cover, int mark) {
        Glide.with(getContext()).load(cover).into(coverView);
        markView.setVisibility(mark != 0 ? VISIBLE : GONE);
    }
}
