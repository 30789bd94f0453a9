package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.VipInfoBean;

/**
 * Server answer of a charge check: the order's state (2 paid) and what the payment brought.
 */
public class ChargeCheckRespBean extends BaseRespBean<ChargeCheckRespBean.DataBean> {

    public static class DataBean {
        private int state;
        private int is_discount_order;
        private int new_supplement_sign_count;
        private int pay_coupon;
        private VipInfoBean vip_info;
        private String user_voucher_id;

        public int getState() {
            return state;
        }

        /** False when the order was a discounted re-order of an unpaid one. */
        public boolean isNotDiscountOrder() {
            return is_discount_order != 1;
        }

        /** Sign-in make-up chances the payment gave. */
        public int getNew_supplement_sign_count() {
            return new_supplement_sign_count;
        }

        /** Vouchers the payment gave. */
        public int getPay_coupon() {
            return pay_coupon;
        }

        public VipInfoBean getVip_info() {
            return vip_info;
        }

        /** The voucher the order used, or null. */
        public String getUser_voucher_id() {
            return user_voucher_id;
        }

        /** The user's balance of points after the payment. */
        private int balance;
        /** The user's gift points after the payment. */
        private int coupon;
        /** The pay way's fast-pay status after the payment, 1 on. */
        private int fast_pay_status;

        public int getBalance() {
            return balance;
        }

        public int getCoupon() {
            return coupon;
        }

        public int getFast_pay_status() {
            return fast_pay_status;
        }
    }
}
