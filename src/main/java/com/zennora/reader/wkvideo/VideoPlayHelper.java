package com.zennora.reader.wkvideo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Plays the videos of a list's rows in view and stops those of rows scrolled away. */
public class VideoPlayHelper {

    /** Starts (as VideoAutoPlayHelper allows) the video with the given id in each row first..last. */
    public static void playVisibleVideos(RecyclerView recyclerView, int first, int last, int videoViewId) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || first < 0) {
            return;
        }
        for (int position = first; position <= last; position++) {
            View row = layoutManager.findViewByPosition(position);
            View video = row == null ? null : row.findViewById(videoViewId);
            if (video instanceof Jzvd) {
                VideoAutoPlayHelper.autoPlay((Jzvd) video);
            }
        }
    }

    /** Pauses the video with the given id in a row that left the list. */
    public static void releaseVideo(View row, int videoViewId) {
        View video = row.findViewById(videoViewId);
        if (video instanceof Jzvd) {
            ((Jzvd) video).pauseVideo();
        }
    }
}
