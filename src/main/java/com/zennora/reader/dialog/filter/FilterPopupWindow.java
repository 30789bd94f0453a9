package com.zennora.reader.dialog.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennora.reader.util.DensityUtil;

import java.util.List;

/**
 * The rank page's period menu: a drop-down list of choices under an anchor; a tap tells the
 * FilterSelectListener the position of the choice and closes the menu.
 */
public class FilterPopupWindow extends PopupWindow {

    /** Told the position of the choice tapped. */
    public interface FilterSelectListener {
        void onItemSelected(int position);
    }

    private final Context context;
    private final LinearLayout itemsLayout;
    private FilterSelectListener listener;

    public FilterPopupWindow(Context context) {
        super(context);
        this.context = context;
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setBackgroundColor(Color.WHITE);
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
        int padding = DensityUtil.dp2px(context, 12f);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView view = new TextView(context);
            view.setText(items.get(i).getName());
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.parseColor("#333333"));
            view.setPadding(padding * 2, padding, padding * 2, padding);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                    dismiss();
                }
            });
            itemsLayout.addView(view);
        }
    }

    public void setOnItemSelectListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the menu under the anchor. */
    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
