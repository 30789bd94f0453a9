package com.zennora.reader.dialog.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.util.DensityUtil;

import java.util.List;

/**
 * A drop-down list of filter choices under an anchor view. The chosen item is marked (shown
 * selected) and handed to the FilterSelectListener (its id and its position in the list), then the
 * popup closes. selectedId is the item marked at first; yOffset (px) moves the popup down from the
 * anchor.
 */
public class FilterPopupWindow extends PopupWindow {

    /** Told the item chosen: by its id, and by its position in the list; each listener takes the one it needs. */
    public interface FilterSelectListener {
        default void onChoice(int id) {
        }

        default void onItemSelected(int position) {
        }
    }

    private final Context context;
    private final LinearLayout itemsLayout;
    private final int yOffset;
    private int selectedId;
    private FilterSelectListener filterSelectListener;

    /** No item marked at first, shown right under the anchor. */
    public FilterPopupWindow(Context context) {
        this(context, -1, 0);
    }

    public FilterPopupWindow(Context context, int selectedId, int yOffset) {
        super(context);
        this.context = context;
        this.selectedId = selectedId;
        this.yOffset = yOffset;
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_main));
        setContentView(itemsLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** Replaces the choices shown. */
    public void setItems(List<FilterItem> items) {
        itemsLayout.removeAllViews();
        int padding = DensityUtil.dp2px(12.0f);
        for (int i = 0; i < items.size(); i++) {
            final FilterItem item = items.get(i);
            final int position = i;
            TextView view = new TextView(context);
            view.setText(item.name);
            view.setPadding(padding * 2, padding, padding * 2, padding);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(ContextCompat.getColor(context, item.id == selectedId ? R.color.red_main : R.color.text_main));
            view.setSelected(item.id == selectedId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedId = item.id;
                    for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                        View child = itemsLayout.getChildAt(i);
                        child.setSelected(child == v);
                        ((TextView) child).setTextColor(ContextCompat.getColor(context,
                                child == v ? R.color.red_main : R.color.text_main));
                    }
                    if (filterSelectListener != null) {
                        filterSelectListener.onChoice(item.id);
                        filterSelectListener.onItemSelected(position);
                    }
                    dismiss();
                }
            });
            itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setFilterSelectListener(FilterSelectListener listener) {
        this.filterSelectListener = listener;
    }

    public void setOnItemSelectListener(FilterSelectListener listener) {
        setFilterSelectListener(listener);
    }

    /** Shows the list under the anchor. */
    public void show(View anchor) {
        showAsDropDown(anchor, 0, yOffset);
    }
}
