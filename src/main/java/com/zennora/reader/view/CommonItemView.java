package com.zennora.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * A row of the account page: icon, title (android:text), a sub text and sub icon at the end, and
 * a switch shown when android:checkable is true.
 */
public class CommonItemView extends LinearLayout {
    private final ImageView ivIcon;
    private final TextView mainText;
    private final TextView tvSubText;
    private final ImageView ivSubIcon;
    private final Switch switchCheck;

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.checkable});
        CharSequence title = a.getText(0);
        boolean checkable = a.getBoolean(1, false);
        a.recycle();
        ivIcon = new ImageView(context);
        addView(ivIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mainText = new TextView(context);
        mainText.setText(title);
        addView(mainText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        tvSubText = new TextView(context);
        addView(tvSubText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ivSubIcon = new ImageView(context);
        ivSubIcon.setVisibility(GONE);
        addView(ivSubIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        switchCheck = new Switch(context);
        switchCheck.setVisibility(checkable ? VISIBLE : GONE);
        addView(switchCheck, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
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

    public CompoundButton getSwitchCheck() {
        return switchCheck;
    }
}
