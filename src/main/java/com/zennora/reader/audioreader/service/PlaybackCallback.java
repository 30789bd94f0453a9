package com.zennora.reader.audioreader.service;

import com.zennora.reader.audio.player.PlayerListener;
import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.audioreader.model.ChapterState;

/**
 * 听书业务层的状态改变监听接口
 * <p>
 * 监听音频播放器状态的变化
 */
public interface PlaybackCallback extends PlayerListener {
    /**
     * 进入播放状态时调用
     */
    void showLoading();

    /**
     * 进入播放状态时调用
     */
    void onPlaying();

    /**
     * 进入准备状态时调用
     */
    void onPreparing();

    /**
     * 进入暂停状态时调用
     */
    void onPause();

    /**
     * 恢复到普通的显示状态
     */
    void resetDisplay();

    /**
     * 没有上一节时调用
     */
    void onStop();

    /**
     * 没有下一节时调用
     */
    void onCompleted();

    /**
     * 在开始调用播放一首歌曲的时候
     * @param audioChapterInfo
     */
    void onModelSelected(AudioChapterInfo audioChapterInfo);


    /**
     * 播放器播放的章节发生切换时，即切歌
     *
     * @param oldModel
     * @param currentModel
     */
    void onModelChanged(AudioChapterInfo oldModel, AudioChapterInfo currentModel);

    /**
     * 服务销毁时传入当前播放的章节
     *
     * @param model
     */
    void saveProgress(AudioChapterInfo model);

    /**
     * 获取当前的章节状态
     * @return
     */
    ChapterState getChapterInfo();

}
