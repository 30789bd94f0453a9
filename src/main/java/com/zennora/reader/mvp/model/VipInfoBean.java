package com.zennora.reader.mvp.model;

/**
 * The user's VIP state as the server reports it.
 */
public class VipInfoBean {
    /** One of the VipType values. */
    private int is_vip;
    /** When the membership ends, in seconds since the epoch; 0 when never a member. */
    private long vip_endtime;

    public int getIs_vip() {
        return is_vip;
    }

    public long getVip_endtime() {
        return vip_endtime;
    }
}
