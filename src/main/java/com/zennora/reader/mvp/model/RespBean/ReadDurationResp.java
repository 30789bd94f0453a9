package com.zennora.reader.mvp.model.RespBean;

/** The user's reading time, shown in the shelf's header. */
public class ReadDurationResp extends BaseRespBean<ReadDurationResp.DataBean> {

    public static class DataBean {
        /** Minutes read that count for the reward. */
        private int read_time_checked;
        private String gain_coupon_title;
        /** 2 signed in today, 1 may sign in for a missed day, else not signed in. */
        private int sign_status;
        private String bg_url;

        public int getReadTimeChecked() {
            return read_time_checked;
        }

        public String getGain_coupon_title() {
            return gain_coupon_title;
        }

        public int getSign_status() {
            return sign_status;
        }

        public String getBg_url() {
            return bg_url;
        }
    }
}
