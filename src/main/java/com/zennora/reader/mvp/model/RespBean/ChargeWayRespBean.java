package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.CouponBean;

import java.io.Serializable;
import java.util.List;

/**
 * Server answer of the charge page: the pay ways, the preset prices, the banners and the user's
 * vouchers. The data is passed to the pay way page as an intent extra, so it is Serializable.
 */
public class ChargeWayRespBean extends BaseRespBean<ChargeWayRespBean.DataBean> {

    public static class DataBean implements Serializable {
        /** The pay ways. */
        private List<PayWaysBean> items;
        /** 1 shows all pay ways in one view; other values show the chosen one in a row. */
        private int style;
        /** The preset prices. */
        private List<ItemsBean> price_items;
        /** 1 lets the user type an amount of their own. */
        private int customize;
        /** 0 while the first-charge offer applies to this user. */
        private int is_charge_ac;
        private List<BannerInfoBean> banner_list;
        private List<CouponBean> voucher_list;
        /** Tip shown at the top when charging to make up a missed sign-in. */
        private String repair_signin_top_text;

        public List<PayWaysBean> getItems() {
            return items;
        }

        public int getStyle() {
            return style;
        }

        public List<ItemsBean> getPrice_items() {
            return price_items;
        }

        public void setPrice_items(List<ItemsBean> price_items) {
            this.price_items = price_items;
        }

        public boolean isCustomize() {
            return customize == 1;
        }

        public int getIs_charge_ac() {
            return is_charge_ac;
        }

        public void setIs_charge_ac(int is_charge_ac) {
            this.is_charge_ac = is_charge_ac;
        }

        public List<BannerInfoBean> getBanner_list() {
            return banner_list;
        }

        public List<CouponBean> getVoucher_list() {
            return voucher_list;
        }

        public String getRepair_signin_top_text() {
            return repair_signin_top_text;
        }

        /**
         * A preset price: price in yuan, the points it buys, the gift points, the discount in
         * yuan, and the tag text shown on it. double_charge 1 doubles its points.
         */
        public static class ItemsBean implements Serializable {
            private int id;
            private double price;
            private int point;
            private int give;
            private double discount;
            private String text;
            private int double_charge;

            public int getId() {
                return id;
            }

            public double getPrice() {
                return price;
            }

            public int getPoint() {
                return point;
            }

            public int getGive() {
                return give;
            }

            public double getDiscount() {
                return discount;
            }

            public String getText() {
                return text;
            }

            public int getDouble_charge() {
                return double_charge;
            }

            public void setDouble_charge(int double_charge) {
                this.double_charge = double_charge;
            }
        }
    }
}
