package com.zennora.reader.wkvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.jzvd.JZMediaManager;

/**
 * The served player (cn.jzvd.Jzvd) with the few members the app's player views call that it does
 * not have: the cover image, a set-up from a cache proxy URL with its origin, pause and volume of
 * this view's playback, a switch for the touch gestures, the listener for the pause layer's
 * buttons, and the back press a new set-up replays.
 */
public abstract class Jzvd extends cn.jzvd.Jzvd {

    public ImageView thumbImageView;
    protected OnVideoClickListener videoListener;
    protected boolean pendingBackPress;
    private boolean touchGestureEnabled = true;

    public Jzvd(Context context) {
        super(context);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        thumbImageView = findViewById(com.novel.reader.lian.R.id.thumb);
    }

    public void setUp(String url, String originUrl, String title, int screen) {
        setUp(new PageDrawer(url, originUrl, title), screen);
    }

    /** Pauses the video if this view plays it. */
    public void pauseVideo() {
        if (currentState == CURRENT_STATE_PLAYING && isCurrentPlay()) {
            JZMediaManager.pause();
            onStatePause();
        }
    }

    /** Sets the volume of this view's playback, once it is prepared. */
    public void setVolume(float left, float right) {
        if ((currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) && isCurrentPlay()) {
            JZMediaManager.instance().jzMediaInterface.setVolume(left, right);
        }
    }

    /** Off: touches on the picture do not seek or change the volume or brightness. */
    public void setEnableTouchGesture(boolean enabled) {
        touchGestureEnabled = enabled;
    }

    @Override
    public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
        if (!touchGestureEnabled && v.getId() == com.novel.reader.lian.R.id.surface_container) {
            return false;
        }
        return super.onTouch(v, event);
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        videoListener = listener;
    }

    public interface OnVideoClickListener {
        /** The sound button was tapped: the screen the player is on, and whether it is now muted. */
        void onVideoClick(int screen, boolean muted);

        /** The "add to shelf and read" button of the pause layer was tapped. */
        void onReadClick();
    }
}
