/*
 * A single-line centred title that grows from 15 sp to 17 sp and turns bold when selected. Its two
 * colours can be changed. It can also show an image loaded through Glide as a left drawable
 * instead of text.
 */
package com.zennora.reader.view.indicator.commonnavigator.titles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;

import android.support.v7.widget.AppCompatTextView;

import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.indicator.commonnavigator.base.PagerTitleView;

/**
 * Tab title of the book-store rank pages: larger bold dark text when its tab is selected, plain
 * grey text otherwise.
 */
public class BookStorePagerTitleView extends AppCompatTextView implements PagerTitleView {
    /**
     * Field initialisers run before the constructor body, so onDeselected there already sees these
     * colours.
     */
    private int selectedColor = Color.parseColor("#333333");
    private int normalColor = Color.parseColor("#999999");

    public BookStorePagerTitleView(Context context) {
        // The default padding is 12 dp on each side.
        this(context, DensityUtil.dp2px(context, 12));
    }

    /** A title with padding pixels on either side. */
    public BookStorePagerTitleView(Context context, int padding) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        // Starts unselected, at 15 sp with the normal colour.
        onDeselected(0, 0);
    }

    /** Shows the image at url as the title instead of text. */
    public void setImage(String url) {
        // Clears the text so only the drawable shows. The image appears only when Glide finishes
        // loading.
        setText("");
        com.bumptech.glide.Glide.with(getContext()).load(url).into(
                new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                        // The drawable is placed at its intrinsic size to the left of the (empty)
                        // text.
                        setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                    }
                });
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // The size change can change the title's width and so its position in the row.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        setTextColor(selectedColor);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setTextColor(normalColor);
        setTypeface(Typeface.DEFAULT);
    }

    public void setSelectedColor(int selectedColor) {
        // Applied at the next onSelected, not immediately.
        this.selectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        // Reapplies the unselected style at once with the new colour.
        onDeselected(0, 0);
    }
}
