package com.zennora.reader.mvp.model.RespBean;

/** The coins the user earned by reading. */
public class ReadEarnCoinsRespBean extends BaseRespBean<ReadEarnCoinsRespBean.DataBean> {

    public static class DataBean {
        private int coins;
        private String title;

        public int getCoins() {
            return coins;
        }

        public String getTitle() {
            return title;
        }
    }
}
