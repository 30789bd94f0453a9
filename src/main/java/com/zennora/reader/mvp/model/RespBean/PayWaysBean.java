package com.zennora.reader.mvp.model.RespBean;

import java.io.Serializable;

/**
 * One way to pay as the server offers it: code is sent with the order, icon is a logo URL or a
 * keyword ("alipay", "wechat") of a bundled logo, is_h5 1 pays on a web page.
 */
public class PayWaysBean implements Serializable {
    private int id;
    private String code;
    private String name;
    private String icon;
    private String description;
    private int group_id;
    public int is_h5;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    /** The fast-pay offer of this pay way, or null. */
    public FastPayDiscount fast_pay_discount;
    /** 1 while fast pay (paying without a pay screen) is on for this pay way. */
    public int fast_pay_status;
    /** 1 shows the way among the visible pay ways; other ways go to the folded row. */
    public int is_show;
    /** 1 marks the way the server preselects. */
    public int is_select;

    /** A fast-pay discount (sent with the order by its id): type 0 takes amount (in fen) off. */
    public static class FastPayDiscount implements Serializable {
        public int id;
        public int type;
        public int amount;
    }
}
