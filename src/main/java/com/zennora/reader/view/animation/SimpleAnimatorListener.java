package com.zennora.reader.view.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callbacks do nothing; subclasses override only those they need.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
