package com.zennora.reader.bean;

/**
 * Charge history page; sub_menu_show says which sub menus show.
 */
public class ChargeHistoryConfigBean {
    public int sub_menu_show;
    /** 0 hides the account tab's charge history row. */
    public int is_menu_show = 1;
    /** The row's title; empty for the default. */
    public String menu_text;
}
