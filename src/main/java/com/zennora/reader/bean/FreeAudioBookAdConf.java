package com.zennora.reader.bean;

/**
 * Ads in free audio books: reward videos to watch.
 */
public class FreeAudioBookAdConf {
    private int reward_video_times;

    public int getReward_video_times() {
        return reward_video_times;
    }
}
