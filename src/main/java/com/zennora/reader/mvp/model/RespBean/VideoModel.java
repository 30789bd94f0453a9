package com.zennora.reader.mvp.model.RespBean;

import android.text.TextUtils;

/**
 * A book's promotional video: its address and cover picture.
 */
public class VideoModel {
    private int id;
    private String video_url;
    private String video_cover_url;

    public int getId() {
        return id;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getVideo_cover_url() {
        return video_cover_url;
    }

    /** Whether there is a video to play. */
    public boolean isValid() {
        return !TextUtils.isEmpty(video_url);
    }
}
