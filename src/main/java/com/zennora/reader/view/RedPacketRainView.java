package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The area the reader's red-packet rain falls in; empty while none falls. */
public class RedPacketRainView extends View {

    public RedPacketRainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
