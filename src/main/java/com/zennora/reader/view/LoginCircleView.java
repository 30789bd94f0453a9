package com.zennora.reader.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The round floating tip that asks a reader who is not signed in to sign in; it shows the tip
 * text and remembers the page code of the page it floats on, the login position of the sign-in
 * a tap opens.
 */
public class LoginCircleView extends TextView {
    private String pageCode;

    public LoginCircleView(Context context) {
        this(context, null);
    }

    /** For the view declared in a layout (its id and size from the layout); looks as the plain one. */
    public LoginCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xCCD33F3F);
        setBackground(background);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                com.zennora.reader.stat.StatManager.getInstance().setLoginPosition(null, pageCode, pageCode, null);
                com.zennora.reader.util.VipUtil.startLogin((android.app.Activity) getContext());
            }
        });
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public void setLoginTips(String tips) {
        setText(tips);
    }
}
