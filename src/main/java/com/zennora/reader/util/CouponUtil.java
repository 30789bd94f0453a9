package com.zennora.reader.util;

import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Which of the user's vouchers fit a purchase and what they take off. field is what is bought
 * (0 a charge, priced in fen; 1 a VIP membership, priced by the item's real_price in yuan; 2
 * chapters, priced by points); a voucher fits when it is for that field, in its valid time, and
 * the price reaches its min_limit, which is in fen (a point is a fen).
 */
public class CouponUtil {

    private static double priceOf(int field, int points, VipListRespBean.DataBean.VipItemsBean item) {
        if (field == 1) {
            return item == null ? 0 : item.getReal_price();
        }
        return points;
    }

    public static boolean isCouponUsable(int field, int points, VipListRespBean.DataBean.VipItemsBean item,
                                         CouponBean coupon) {
        if (coupon == null || coupon.field != field) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000L;
        if ((coupon.begin_time > 0 && now < coupon.begin_time) || (coupon.end_time > 0 && now > coupon.end_time)) {
            return false;
        }
        double price = priceOf(field, points, item);
        return price > 0 && (field == 1 ? Math.round(price * 100) : price) >= coupon.min_limit;
    }

    /** The vouchers that fit; an empty list when none does or the list is null. */
    public static List<CouponBean> getUsableCoupons(int field, int points, VipListRespBean.DataBean.VipItemsBean item,
                                                    List<CouponBean> coupons) {
        List<CouponBean> usable = new ArrayList<>();
        if (coupons != null) {
            for (CouponBean coupon : coupons) {
                if (isCouponUsable(field, points, item, coupon)) {
                    usable.add(coupon);
                }
            }
        }
        return usable;
    }

    /** The fitting voucher that takes off the most (the first of equals), or null. */
    public static CouponBean getBestCoupon(int field, int points, VipListRespBean.DataBean.VipItemsBean item,
                                           List<CouponBean> coupons) {
        CouponBean best = null;
        double bestOff = 0;
        double price = priceOf(field, points, item);
        for (CouponBean coupon : getUsableCoupons(field, points, item, coupons)) {
            double off = Math.min(coupon.amount, price);
            if (best == null || off > bestOff) {
                best = coupon;
                bestOff = off;
            }
        }
        return best;
    }

    /** What the voucher takes off a price in yuan, never more than the price; 0 without one. */
    public static double getDiscountAmount(double price, CouponBean coupon) {
        if (coupon == null || price <= 0) {
            return 0;
        }
        return Math.min(coupon.amount, price);
    }

    /**
     * What the voucher takes off a price in points, never more than the price; 0 without one. A
     * chapter voucher's amount is points, the others' yuan (100 points each).
     */
    public static int getCouponDeduction(int points, CouponBean coupon) {
        if (coupon == null || points <= 0) {
            return 0;
        }
        return (int) Math.min(coupon.field == 2 ? Math.floor(coupon.amount) : Math.round(coupon.amount * 100), points);
    }
}
