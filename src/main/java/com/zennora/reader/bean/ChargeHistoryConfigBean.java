package com.zennora.reader.bean;

/**
 * Charge history page; sub_menu_show says which sub menus show.
 */
public class ChargeHistoryConfigBean {
    public int sub_menu_show;
}
