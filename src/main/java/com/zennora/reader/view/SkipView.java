package com.zennora.reader.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * The "skip" button of the splash page, which also counts down the seconds left to show. When
 * the count reaches zero the listener's onEnd is called. The count can be paused and resumed,
 * and stop() ends it without calling the listener.
 */
public class SkipView extends TextView {
    private SkipListener skipListener;
    private long remainingMillis;
    private long stepStart;
    private long stepLength;
    private boolean running;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remainingMillis -= stepLength;
            if (remainingMillis <= 0) {
                remainingMillis = 0;
                running = false;
                updateText();
                if (skipListener != null) {
                    skipListener.onEnd();
                }
            } else {
                updateText();
                postStep();
            }
        }
    };

    public SkipView(Context context) {
        super(context);
    }

    public SkipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSkipListener(SkipListener skipListener) {
        this.skipListener = skipListener;
    }

    /** Starts counting down from durationMillis, replacing any count already running. */
    public void start(long durationMillis) {
        removeCallbacks(tick);
        remainingMillis = Math.max(0L, durationMillis);
        running = true;
        paused = false;
        updateText();
        postStep();
    }

    /** Ends the count without calling the listener. */
    public void stop() {
        removeCallbacks(tick);
        running = false;
        paused = false;
    }

    /** Freezes the count, keeping the time left. */
    public void pause() {
        if (!running) {
            return;
        }
        removeCallbacks(tick);
        long spent = SystemClock.uptimeMillis() - stepStart;
        remainingMillis -= Math.min(Math.max(spent, 0L), stepLength);
        running = false;
        paused = true;
    }

    /** Goes on counting from where pause() froze it. */
    public void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        running = true;
        postStep();
    }

    /** Posts the next tick at the next whole second left, so the shown number stays right. */
    private void postStep() {
        long rest = remainingMillis % 1000L;
        stepLength = rest == 0L ? Math.min(1000L, remainingMillis) : rest;
        stepStart = SystemClock.uptimeMillis();
        postDelayed(tick, stepLength);
    }

    private void updateText() {
        long seconds = (remainingMillis + 999L) / 1000L;
        setText(getContext().getString(R.string.welcome_skip_countdown, seconds));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    public interface SkipListener {
        /** The count reached zero. */
        void onEnd();
    }
}
