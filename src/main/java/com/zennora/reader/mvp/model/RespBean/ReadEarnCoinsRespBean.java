package com.zennora.reader.mvp.model.RespBean;

/** The coins the user earned by reading. */
public class ReadEarnCoinsRespBean extends BaseRespBean<ReadEarnCoinsRespBean.DataBean> {

    public static class DataBean {
        private int coins;
        private String title;
        /** Milliseconds read today. */
        private long read_book_time_day;
        /** The read-time tasks (minutes to read, coins given). */
        private java.util.List<Object> read_task_configs;

        public long getRead_book_time_day() {
            return read_book_time_day;
        }

        public java.util.List<Object> getRead_task_configs() {
            return read_task_configs;
        }

        public int getCoins() {
            return coins;
        }

        public String getTitle() {
            return title;
        }
    }
}
