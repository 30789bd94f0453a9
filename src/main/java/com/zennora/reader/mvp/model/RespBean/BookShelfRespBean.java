package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/** The user's shelf as the server has it. */
public class BookShelfRespBean extends BaseRespBean<BookShelfRespBean.ListBean> {

    public static class ListBean {
        private List<DataBean> items;

        public List<DataBean> getItems() {
            return items;
        }
    }

    public static class DataBean {
        private int id;
        private String name;
        private String cover;
        private int audio_flag;
        private int is_open;

        public int getBook_id() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
        }

        public int getAudio_flag() {
            return audio_flag;
        }

        /** True for the book the app opens by itself on its first start (the init book). */
        public boolean isOpen() {
            return is_open == 1;
        }
    }
}
