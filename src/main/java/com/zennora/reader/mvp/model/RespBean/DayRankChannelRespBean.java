package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * The channels (tabs) of the day's best-seller rank page.
 */
public class DayRankChannelRespBean extends BaseRespBean<DayRankChannelRespBean.DataBean> {

    public static class DataBean {
        private List<DayRankChannelBean> conf;

        public List<DayRankChannelBean> getConf() {
            return conf;
        }
    }

    /** A channel: its title and the rank type it shows. */
    public static class DayRankChannelBean {
        private String title;
        private int type;

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }
    }
}
