package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.mvp.model.VipRightBean;

import java.io.Serializable;
import java.util.List;

/**
 * Server answer of the VIP info request: the user's VIP state (the answer also lists the
 * memberships on sale, under "vipitems").
 */
public class VipListRespBean extends BaseRespBean<VipListRespBean.DataBean> {

    public static class DataBean {
        private VipInfoBean vip_info;

        public VipInfoBean getVip_info() {
            return vip_info;
        }

        private List<CouponBean> voucher_list;
        private VipBenefitsBean vip_benefits;
        private List<VipMenuBean> vipmenu;
        private List<VipItemsBean> vipitems;
        private String vip_slogan;
        private VipRightBean vip_right;

        /** The user's vouchers. */
        public List<CouponBean> getVoucher_list() {
            return voucher_list;
        }

        public VipBenefitsBean getVip_benefits() {
            return vip_benefits;
        }

        /** The rights shown as a row of icons. */
        public List<VipMenuBean> getVipmenu() {
            return vipmenu;
        }

        /** The memberships on sale. */
        public List<VipItemsBean> getVipitems() {
            return vipitems;
        }

        public String getVip_slogan() {
            return vip_slogan;
        }

        public VipRightBean getVip_right() {
            return vip_right;
        }

        /**
         * One membership on sale: expire_time days for real_price yuan (real_point in points, 100
         * a yuan) instead of price. continue_buy 1 renews itself and can be paid only with the pay
         * ways listed in support_pay_way (by icon keyword; all when null). local_type 1 marks the
         * app's own enjoy-read entry, which has no price.
         */
        public static class VipItemsBean implements Serializable {
            private int id;
            private String title;
            private String tag;
            private int expire_time;
            private double price;
            private double real_price;
            private int real_point;
            public int continue_buy;
            public List<String> support_pay_way;
            public transient int local_type;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getTag() {
                return tag;
            }

            public int getExpire_time() {
                return expire_time;
            }

            public double getPrice() {
                return price;
            }

            public double getReal_price() {
                return real_price;
            }

            public int getReal_point() {
                return real_point;
            }
        }

        /** One VIP right in the icon row; action is the URL it opens. */
        public static class VipMenuBean {
            private String name;
            private String icon;
            private String action;

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getAction() {
                return action;
            }
        }

        /** The page describing the VIP benefits, opened from the VIP card. */
        public static class VipBenefitsBean {
            public String title;
            public String url;

            public boolean isValid() {
                return url != null && url.length() > 0;
            }
        }
    }
}
