package com.zennora.reader.view;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A link in a text, in the given colour, without underline; a tap goes to the listener. */
public class LinkSpan extends ClickableSpan {
    private final int color;
    private final View.OnClickListener listener;

    public LinkSpan(int color, View.OnClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
