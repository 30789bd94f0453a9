package com.zennora.reader.bean;

import java.util.List;

/**
 * Fast pay: whether it is on by default, the pay ways offered, and whether its setting item
 * shows (only to logged-in users when setting_show_login_limit is 1).
 */
public class FastPayConfigBean {
    private AmountLimit amount_limit;
    private int fast_pay_default;
    private List<String> support_pay_way;
    private int setting_show_login_limit;
    private int setting_item_show;

    public AmountLimit getAmount_limit() {
        return amount_limit;
    }

    public int getFast_pay_default() {
        return fast_pay_default;
    }

    public List<String> getSupport_pay_way() {
        return support_pay_way;
    }

    public int getSetting_show_login_limit() {
        return setting_show_login_limit;
    }

    public int getSetting_item_show() {
        return setting_item_show;
    }

    /**
     * Amount limits of a fast payment.
     */
    public static class AmountLimit {
    }
}
