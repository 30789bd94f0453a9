package com.zennora.reader.mvp.model;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;

/**
 * Server answer of the user's free audio-book listening time: the seconds left and the address of
 * the audio played when it runs out.
 */
public class AudioBookFreeTimeBean extends BaseRespBean<AudioBookFreeTimeBean.DataBean> {

    public static class DataBean {
        private int remain_duration;
        private String hint_url;

        public int getRemain_duration() {
            return remain_duration;
        }

        public String getHint_url() {
            return hint_url;
        }
    }
}
