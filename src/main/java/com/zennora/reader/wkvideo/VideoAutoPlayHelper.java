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

    /** Starts the first video (the view with videoId) among the list's rows first to last. */
    public static void autoPlay(android.support.v7.widget.RecyclerView list, int first, int last, int videoId) {
        for (int i = Math.max(first, 0); i <= last; i++) {
            android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            android.view.View view = holder == null ? null : holder.itemView.findViewById(videoId);
            if (view instanceof Jzvd) {
                autoPlay((Jzvd) view);
                return;
            }
        }
    }
}
