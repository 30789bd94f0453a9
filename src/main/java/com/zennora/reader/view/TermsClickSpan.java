package com.zennora.reader.view;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Marks the terms' title in a "read the terms" line as a link (link colour, no underline); the
 * line's own click listener opens the terms.
 */
public class TermsClickSpan extends ClickableSpan {

    @Override
    public void onClick(@NonNull View widget) {
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
