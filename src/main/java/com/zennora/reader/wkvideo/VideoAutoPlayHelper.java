package com.zennora.reader.wkvideo;

/**
 * Starts a page's video by itself, without a tap, but only on Wi-Fi so it never uses mobile
 * data unasked. The sound follows the user's saved choice (muted by default).
 */
public class VideoAutoPlayHelper {

    /** Starts the video if it is set up, not playing yet, and the device is on Wi-Fi. */
    public static void autoPlay(Jzvd videoView) {
        if (videoView == null || videoView.jzDataSource == null || videoView.jzDataSource.getCurrentUrl() == null) {
            return;
        }
        if (videoView.currentState == Jzvd.CURRENT_STATE_NORMAL && cn.jzvd.JZUtils.isWifiConnected(videoView.getContext())) {
            videoView.startVideo();
        }
    }

    /** Plays again when the page comes back (leaving it stopped the video). */
    public static void resume(Jzvd videoView) {
        autoPlay(videoView);
    }
}
