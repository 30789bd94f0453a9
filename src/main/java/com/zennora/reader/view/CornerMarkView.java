package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The badge on a book cover's corner; its type says which: 2 exclusive, 3 discount, 4 new, 5 hot,
 * 6 limited free, 7 free for enjoy-read members.
 */
public class CornerMarkView extends TextView {

    public CornerMarkView(Context context) {
        this(context, null);
    }

    public CornerMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setBackgroundColor(0xFFD33F3F);
    }

    public void setMarkType(int type) {
        switch (type) {
            case 2:
                setText("独家");
                break;
            case 3:
                setText("折扣");
                break;
            case 4:
                setText("新书");
                break;
            case 5:
                setText("热门");
                break;
            case 6:
                setText("限免");
                break;
            case 7:
                setText("畅读");
                break;
            default:
                setText("");
                break;
        }
    }
}
