package com.zennora.reader.mvp.model.RespBean;

/**
 * Server answer for an unpaid order's discount offer: the amount, the coins it brings and either
 * extra coins (discount_type 1) or a rate off, and how long the offer lasts.
 */
public class PayDiscountOrderInfoRespBean extends BaseRespBean<PayDiscountOrderInfoRespBean.DataBean> {

    public static class DataBean {
        public int discount_type;
        public double amount;
        public int point;
        public int give_point;
        public int rate;
        public double rate_amount;
        public int count_down_time;
        public int buy_vip;
    }
}
