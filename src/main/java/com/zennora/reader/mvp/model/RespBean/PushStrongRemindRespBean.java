package com.zennora.reader.mvp.model.RespBean;

import java.io.Serializable;

/**
 * The strong remind the push route hands out: where it shows (show_location 0-5) and the book or
 * link it offers.
 */
public class PushStrongRemindRespBean extends BaseRespBean<PushStrongRemindRespBean.DataBean> {

    public static class DataBean implements Serializable {
        public String push_id;
        public int show_location;
        public int type;
        public int book_id;
        public String title;
        public String content;
        public String cover;
        public String url;
    }
}
