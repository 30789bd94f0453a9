package com.zennora.reader.mvp.model;

import java.io.Serializable;

/**
 * A voucher the user holds. field names what it can pay for (0 a charge, 1 a VIP membership, 2 a
 * chapter subscription); min_limit is the lowest price it takes, in fen (a point is a fen), and
 * amount what it takes off (yuan, points for chapters). Times are seconds since the epoch.
 */
public class CouponBean implements Serializable {
    /** The user's voucher id, sent with an order. */
    public String id;
    /** The id of the voucher kind it was issued from. */
    public String voucher_id;
    public String name;
    public String title;
    public String desc;
    public String link_url;
    public int field;
    public int type;
    public int use_type;
    public int min_limit;
    public double amount;
    public long begin_time;
    public long end_time;
}
