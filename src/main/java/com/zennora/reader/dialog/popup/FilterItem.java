package com.zennora.reader.dialog.popup;

/**
 * One choice of a FilterPopupWindow: the id handed back when it is chosen and the text shown.
 */
public class FilterItem {
    public final int id;
    public final String name;

    public FilterItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
