package com.zennora.reader.audioreader.service;

import com.zennora.reader.audioreader.model.AudioChapterInfo;

/*
 * 播放监听
 */
public interface PlaybackListener {
    /**
     * 播放开始
     */
    void onStart();

    /**
     * 播放恢复
     */
    void onResume();

    /**
     * 播放停止
     */
    void onStop();

    /**
     * seek完成
     */
    void onSeekComplete();

    /**
     * 音频变化
     */
    void onAudioChanged(AudioChapterInfo audio);

    /**
     * 音频数据加载成功
     */
    void onAudioLoaded();

    /**
     * 播放模式变化
     */
    void onPlayModeChanged(int mode);

    /**
     * 播放完成
     */
    void onAutoCompletion();

    /**
     * 正常切章
     */
    void onAudioSwitched(AudioChapterInfo previous, AudioChapterInfo current);

    /**
     * 定时停止
     */
    void onTimerStop();

    /**
     * 播放进度更新取消
     */
    void cancelProgressTimer();

    /**
     * 播放暂停
     */
    void onPause();
}
