package com.zennora.reader.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A frame that pulses (grows and shrinks) while its ripple animation runs, to draw the eye to
 * what it holds.
 */
public class RippleBackground extends RelativeLayout {

    private ObjectAnimator animator;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRippleAnimation() {
        if (animator != null) {
            return;
        }
        animator = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 1.05f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(600L);
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            setScaleX(1f);
        }
    }
}
