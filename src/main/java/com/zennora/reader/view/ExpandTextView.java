package com.zennora.reader.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text that shows at most a number of lines, ending in "..." when cut. Once laid out, it tells
 * its ExpandListener whether the text was cut (so the page shows an "expand" label) or fits.
 */
public class ExpandTextView extends TextView {

    /** Told whether the text is cut at the line limit. */
    public interface ExpandListener {
        /** The text has more lines than shown. */
        void onShowExpand();

        /** The whole text is shown. */
        void onHideExpand();
    }

    private int maxShowLines = Integer.MAX_VALUE;
    private ExpandListener expandListener;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setExpandText(CharSequence text) {
        setText(text);
        checkExpand();
    }

    /** Shows at most this many lines; Integer.MAX_VALUE shows all. */
    public void setMaxShowLines(int lines) {
        maxShowLines = lines;
        setMaxLines(lines);
        checkExpand();
    }

    public void setExpandListener(ExpandListener listener) {
        expandListener = listener;
        checkExpand();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            checkExpand();
        }
    }

    /** Once the view has a width, counts the lines of the whole text and tells the listener. */
    private void checkExpand() {
        post(new Runnable() {
            @Override
            public void run() {
                int width = getWidth() - getPaddingLeft() - getPaddingRight();
                if (expandListener == null || width <= 0) {
                    return;
                }
                CharSequence text = getText();
                StaticLayout layout = new StaticLayout(text == null ? "" : text, getPaint(), width,
                        Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
                if (layout.getLineCount() > maxShowLines) {
                    expandListener.onShowExpand();
                } else {
                    expandListener.onHideExpand();
                }
            }
        });
    }
}
