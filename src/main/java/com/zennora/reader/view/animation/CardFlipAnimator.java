package com.zennora.reader.view.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Turns a card over around its vertical axis: it turns edge-on, the listener fills in the face,
 * and it turns back to face the user.
 */
public class CardFlipAnimator {
    private static final long HALF_FLIP_MS = 200L;

    /** Told when the card is edge-on, the moment to show its other face. */
    public interface FlipListener {
        void onFlipped();
    }

    /** Flips the card after delayMs milliseconds. */
    public static void flip(final View card, long delayMs, final FlipListener listener) {
        ObjectAnimator away = ObjectAnimator.ofFloat(card, View.ROTATION_Y, 0f, 90f);
        away.setDuration(HALF_FLIP_MS);
        away.setStartDelay(delayMs);
        away.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onFlipped();
                }
                ObjectAnimator back = ObjectAnimator.ofFloat(card, View.ROTATION_Y, -90f, 0f);
                back.setDuration(HALF_FLIP_MS);
                back.start();
            }
        });
        away.start();
    }
}
