/*
 * Lists the playback operations and state queries that clients call. AudioService implements them
 * itself, and AudioBinder, returned from onBind, forwards each one to that service.
 */
package com.zennora.reader.audioreader.service;

import com.zennora.reader.audioreader.model.AudioChapterInfo;

/**
 * 控制音频服务的基本调用接口
 */
public interface PlaybackControl {
    void play(AudioChapterInfo audioModel);

    void pause();

    // 在播放与暂停之间切换
    void resume();

    // 下一首播放
    void next();

    void playPrevious();

    /**
     * AudioService ignores this while paused. While playing it pauses and stores the flag;
     * otherwise it stops playback.
     */
    void setKeepPlaying(boolean keepPlaying);


    /**
     * 返回当前播放的章节
     */
    AudioChapterInfo getPlayingModel();

    /**
     * 返回待播放的章节
     */
    AudioChapterInfo getPendingModel();

    // 听书设置
    void setSpeed(int quaterTimesSpeed);

    // 设置回调
    void setCallback(PlaybackCallback callback);

    // getStauts
    int getStatus();

    // 获取duration
    long getDuration();

    // 获取当前position
    long getCurrentPosition();

    // 跳转到某个Position
    void seekPosition(long msec);

    void showLoading();

    // 获取keepPlaying
    boolean isKeepPlaying();

    void resetDisplay();


    void onProgressUpdate(int percent);
}
