package com.zennora.reader.mvp.model.RespBean;

/**
 * The user's earnings: coins, the cash they were changed into (fen), the total earned (fen), and
 * the texts that explain them.
 */
public class EarnInfoRespBean extends BaseRespBean<EarnInfoRespBean.DataBean> {

    public static class DataBean {
        private int online_coin;
        private long online_amount;
        private long online_total;
        private String exchange_rate_intro;
        private String online_intro;

        public int getOnline_coin() {
            return online_coin;
        }

        public long getOnline_amount() {
            return online_amount;
        }

        public long getOnline_total() {
            return online_total;
        }

        public String getExchange_rate_intro() {
            return exchange_rate_intro;
        }

        public String getOnline_intro() {
            return online_intro;
        }
    }
}
