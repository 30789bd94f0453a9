package com.zennora.reader.glide;

import android.view.View;

import com.bumptech.glide.request.animation.ViewPropertyAnimation;

/**
 * Glide animation that fades a loaded image in over the given number of milliseconds.
 */
public class FadeInAnimationFactory implements ViewPropertyAnimation.Animator {
    private final int duration;

    public FadeInAnimationFactory(int duration) {
        this.duration = duration;
    }

    @Override
    public void animate(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).start();
    }
}
