package com.zennora.reader.mvp;

/**
 * How a reward video page is shown; scenes names where it is shown from (e.g. 7 for the user
 * level page), reported with the video's statistics.
 */
public class VideoPageConfig {
    private int scenes;

    public int getScenes() {
        return scenes;
    }

    public void setScenes(int scenes) {
        this.scenes = scenes;
    }

    /** 1 when the video page may be closed before the end. */
    private int is_close;
    /** What watching the video earns (the prize kind), reported with the video's statistics. */
    private int rewardActionType;

    /** The tip shown on the video page. */
    private String video_page_tips;

    public void setVideo_page_tips(String video_page_tips) {
        this.video_page_tips = video_page_tips;
    }

    public void setIs_close(int is_close) {
        this.is_close = is_close;
    }

    public int getRewardActionType() {
        return rewardActionType;
    }

    public void setRewardActionType(int rewardActionType) {
        this.rewardActionType = rewardActionType;
    }
}
