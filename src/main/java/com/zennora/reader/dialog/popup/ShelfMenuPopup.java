/*
 * Rebuilds its rows from the list on each setItems call, each row an icon to the left of a title.
 * A tapped row closes the popup, then reports its index in the list last passed to setItems.
 */
package com.zennora.reader.dialog.popup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/** The shelf's "more" menu: a row per item; a tap on one tells the listener its position. */
public class ShelfMenuPopup extends PopupWindow {
    private final LinearLayout list;
    private OnMenuItemClickListener listener;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position);
    }

    public ShelfMenuPopup(Context context) {
        super(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        setContentView(list);
        // Focusable lets the popup take input focus, so the back key can close it.
        setFocusable(true);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<PopupMenuItem> items) {
        // Clears the old rows so repeated calls replace the menu instead of adding to it.
        list.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local on each pass so every click listener keeps its own index:
            // with three items the rows report 0, 1 and 2.
            final int position = i;
            TextView row = new TextView(list.getContext());
            row.setText(items.get(i).getTitle());
            row.setCompoundDrawablesWithIntrinsicBounds(items.get(i).getIconRes(), 0, 0, 0);
            // Raw pixels, not dp, so the rows look tighter on denser screens.
            row.setPadding(32, 24, 32, 24);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onMenuItemClick(position);
                    }
                }
            });
            list.addView(row);
        }
    }
}
