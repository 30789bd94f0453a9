package com.zennora.reader.mvp.model;

/** The user's earnings in earn-online mode: coins, cash (in cents) and whether cash can be taken out. */
public class EarnOnlineInfoBean {
    public int online_coin;
    public int online_amount;
    /** 1 when the cash can be taken out. */
    public int can_cash_out;
}
