/*
 * Adapts a server audio response into an AudioSource. The constructor is private, so instances
 * come only from the two static factories.
 */
package com.zennora.reader.audioreader.model;

import android.support.annotation.NonNull;

import com.zennora.reader.mvp.model.RespBean.AudioResp;

public class AudioUrlSource implements AudioSource {
    private String url;

    private AudioUrlSource() {
    }

    public static AudioUrlSource fromChapterInfo(AudioChapterInfo chapterInfo, long ts) {
        AudioUrlSource source = new AudioUrlSource();
        int bookId = chapterInfo.getBookId();
        int chapterId = chapterInfo.getChapterId();
        return source;
    }

    public static AudioUrlSource fromBean(AudioResp.DataBean bean) {
        AudioUrlSource source = new AudioUrlSource();
        int bookId = bean.getBook_id();
        int chapterId = bean.getTing_chapter_id();
        // The bean's URL is the value that getUrl later hands to the player.
        source.url = bean.getUrl();
        int ttsType = bean.getVoice_type();
        return source;
    }

    @NonNull
    @Override
    public String getUrl() {
        return url;
    }
}
