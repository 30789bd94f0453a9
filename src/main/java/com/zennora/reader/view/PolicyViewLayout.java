package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Banner telling why the app asks for each permission, shown over the page while the system
 * permission dialog is up. Its text is in its children in the layout. show() makes it appear
 * after the show delay; dismiss() hides it and drops a pending show.
 */
public class PolicyViewLayout extends LinearLayout {
    private long showDelay;

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.VISIBLE);
        }
    };

    public PolicyViewLayout(Context context) {
        super(context);
    }

    public PolicyViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolicyViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Milliseconds between show() and the banner appearing. */
    public void setShowDelay(long showDelay) {
        this.showDelay = showDelay;
    }

    public void show() {
        removeCallbacks(showRunnable);
        if (showDelay <= 0L) {
            showRunnable.run();
        } else {
            postDelayed(showRunnable, showDelay);
        }
    }

    public void dismiss() {
        removeCallbacks(showRunnable);
        setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(showRunnable);
        super.onDetachedFromWindow();
    }
}
