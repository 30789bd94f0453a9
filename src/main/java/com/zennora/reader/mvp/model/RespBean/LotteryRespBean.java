package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.CouponBean;

import java.util.List;

/**
 * A lottery draw: the six prizes on the cards and the one won (its id, type and amount, and the
 * voucher when it is one).
 */
public class LotteryRespBean extends BaseRespBean<LotteryRespBean.DataBean> {

    public static class DataBean {
        private List<LotteryPrizeModel> list;
        private int prize_id;
        private int type;
        private int prize_num;
        private String voucher_name;
        private CouponBean voucher;

        public List<LotteryPrizeModel> getList() {
            return list;
        }

        public int getPrize_id() {
            return prize_id;
        }

        public int getType() {
            return type;
        }

        public int getPrize_num() {
            return prize_num;
        }

        public String getVoucher_name() {
            return voucher_name;
        }

        public CouponBean getVoucher() {
            return voucher;
        }
    }
}
