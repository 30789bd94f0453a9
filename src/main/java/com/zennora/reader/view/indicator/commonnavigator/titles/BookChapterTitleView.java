/*
 * A centred, single-line, 16 sp title with 16 dp of padding on each side. Selection switches its
 * colour resource and makes it bold; deselection restores the plain style. The index and count
 * arguments are not used.
 */
package com.zennora.reader.view.indicator.commonnavigator.titles;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;

import com.novel.reader.lian.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.indicator.commonnavigator.base.PagerTitleView;

/**
 * Tab title of the chapter list page: bold dark text when its tab is selected, plain grey text
 * otherwise.
 */
public class BookChapterTitleView extends AppCompatTextView implements PagerTitleView {
    public BookChapterTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = DensityUtil.dp2px(context, 16);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        // Starts in the unselected style before any tab has been chosen.
        onDeselected(0, 0);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(ContextCompat.getColor(getContext(), R.color.g3_title_selected));
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(ContextCompat.getColor(getContext(), R.color.g3_title_normal));
        setTypeface(Typeface.DEFAULT);
    }
}
