package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.VipRightBean;

import java.io.Serializable;
import java.util.List;

/**
 * Server answer of the batch subscribe prices of a book from one chapter on: the price options
 * (the next chapters, more chapters, all the rest), how to pay a shortfall, and the user's
 * vouchers.
 */
public class ChapterSubscribeFaceValueRespBean extends BaseRespBean<ChapterSubscribeFaceValueRespBean.DataBean> {

    public static class DataBean {
        private int book_id;
        private int chapter_id;
        private String chapter_name;
        private List<OptionsBean> options;
        /** The options of the custom batch download page. */
        private List<OptionsBean> config_options;
        private List<PayWaysBean> payways;
        private List<ChargeValueTypeResBean.ChargeOption> charge_options;
        private List<CouponBean> voucher_list;
        private VipRightBean vip_right;

        public int getBook_id() {
            return book_id;
        }

        public int getChapter_id() {
            return chapter_id;
        }

        public String getChapter_name() {
            return chapter_name;
        }

        public List<OptionsBean> getOptions() {
            return options;
        }

        public List<OptionsBean> getConfig_options() {
            return config_options;
        }

        public List<PayWaysBean> getPayways() {
            return payways;
        }

        public List<ChargeValueTypeResBean.ChargeOption> getCharge_options() {
            return charge_options;
        }

        public List<CouponBean> getVoucher_list() {
            return voucher_list;
        }

        public VipRightBean getVip_right() {
            return vip_right;
        }

        /**
         * One price option: chapter_count chapters for amount points (vip_amount for VIPs, 0 when
         * they get no lower price); disabled when fewer chapters are left to buy.
         */
        public static class OptionsBean implements Serializable {
            private String title;
            private int chapter_count;
            private int amount;
            private int vip_amount;
            private int disable;
            /** Which tag (e.g. "best value") the option carries, see SubscribeTagManager. */
            public int tag_type;

            public String getTitle() {
                return title;
            }

            public int getChapter_count() {
                return chapter_count;
            }

            public int getAmount() {
                return amount;
            }

            public int getVip_amount() {
                return vip_amount;
            }

            public boolean isDisable() {
                return disable == 1;
            }

            /** Points of voucher the download page gives for buying chapter_count chapters; 0 none. */
            private int coupon_amount;
            /** How that voucher is named to the user, e.g. "5 点券". */
            private String coupon_amount_title;

            public int getCoupon_amount() {
                return coupon_amount;
            }

            public String getCoupon_amount_title() {
                return coupon_amount_title;
            }
        }
    }
}
