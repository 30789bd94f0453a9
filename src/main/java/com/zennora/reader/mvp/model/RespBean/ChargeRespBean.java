package com.zennora.reader.mvp.model.RespBean;

import java.io.Serializable;

/**
 * Server answer of a charge order: the order to pay and how to pay it (a web page for H5 pay ways,
 * else the pay SDK named by code), with an optional discounted re-order offer.
 */
public class ChargeRespBean extends BaseRespBean<ChargeRespBean.DataBean> {

    public static class DataBean implements Serializable {
        private long order_id;
        private String code;
        private int is_h5;
        private String h5_url;
        /** The pay SDK's order parameters: Alipay's order string, or WeChat's as a JSON object. */
        private String pay_info;
        /** 1 when the order is paid at once from a bound account, with no pay screen. */
        public int fast_pay;
        /** The cheaper re-order offered if this order is not paid, or null. */
        public DiscountPayBean discount_pay;

        public long getOrder_id() {
            return order_id;
        }

        public String getCode() {
            return code == null ? "" : code;
        }

        public boolean is_h5() {
            return is_h5 == 1;
        }

        public String getH5_url() {
            return h5_url;
        }

        public String getPay_info() {
            return pay_info;
        }
    }

    /**
     * A discounted re-order of an unpaid order: the amount to pay instead, and the order it replaces
     * (set by the app before showing the offer).
     */
    public static class DiscountPayBean implements Serializable {
        public String title;
        public String desc;
        public double amount;
        public double origin_amount;
        public long last_order_id;
    }
}
