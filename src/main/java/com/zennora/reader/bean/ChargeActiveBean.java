package com.zennora.reader.bean;

/**
 * One offer of the charge activities page: the amount to pay in yuan, what it brings (points
 * and gift, or VIP days of a VIP price), the link parameters the order carries, and whether the
 * user may still take it (status 0) and whether it is the page's default offer (is_default 1).
 */
public class ChargeActiveBean {
    public String ac_id;
    public String title;
    public String desc;
    public double amount;
    public int status;
    public int is_default;
    public String pay_params;
    public int vip_price_id;
    public int vip_days;
}
