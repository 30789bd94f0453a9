package com.zennora.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the settings and account lists: an icon, the title (the layout's android:text), a
 * sub text and sub icon on the right, a switch (shown when android:checkable is true), and a line
 * under the row.
 */
public class CommonItemView extends LinearLayout {
    private final ImageView ivIcon;
    private final TextView mainText;
    private final TextView tvSubText;
    private final ImageView ivSubIcon;
    private final SwitchCompat switchCheck;
    private final View bottomLine;

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        ivIcon = new ImageView(context);
        ivIcon.setVisibility(GONE);
        row.addView(ivIcon);
        mainText = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.checkable});
        mainText.setText(a.getText(0));
        boolean checkable = a.getBoolean(1, false);
        a.recycle();
        row.addView(mainText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvSubText = new TextView(context);
        row.addView(tvSubText);
        ivSubIcon = new ImageView(context);
        ivSubIcon.setVisibility(GONE);
        row.addView(ivSubIcon);
        switchCheck = new SwitchCompat(context);
        switchCheck.setVisibility(checkable ? VISIBLE : GONE);
        row.addView(switchCheck);
        addView(row);
        bottomLine = new View(context);
        bottomLine.setBackgroundColor(0xFFEEEEEE);
        addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public TextView getMainText() {
        return mainText;
    }

    public TextView getTvSubText() {
        return tvSubText;
    }

    public ImageView getIvSubIcon() {
        return ivSubIcon;
    }

    public SwitchCompat getSwitchCheck() {
        return switchCheck;
    }

    public void setBottomLineShow(boolean show) {
        bottomLine.setVisibility(show ? VISIBLE : GONE);
    }
}
