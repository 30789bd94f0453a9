package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * The channels (tabs) of the rank page; {@link RankBean} is the periods a rank can be shown for.
 */
public class RankChannelRespBean extends BaseRespBean<List<RankChannelRespBean.DataBean>> {

    /** A rank channel. */
    public static class DataBean {
        private int channel_id;
        private String channel_name;

        public int getChannel_id() {
            return channel_id;
        }

        public String getChannel_name() {
            return channel_name;
        }
    }

    /** The periods (day, week, month, ...) the ranks can be shown for. */
    public static class RankBean {
        private List<PeriodBean> period;

        public List<PeriodBean> getPeriod() {
            return period;
        }

        public static class PeriodBean {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
