package com.zennora.reader.mvp.model.RespBean;

/**
 * The server's answer to the report that a reward video was watched to its end: what the reward
 * gave (grow value, vouchers) and the text to show for it.
 */
public class RewardEndReportResp extends BaseRespBean<RewardEndReportResp.DataBean> {

    public static class DataBean {
        private int grow_value;
        /** Vouchers given. */
        public int coupon;
        private String success_text;

        public int getGrow_value() {
            return grow_value;
        }

        public String getSuccess_text() {
            return success_text;
        }
    }
}
