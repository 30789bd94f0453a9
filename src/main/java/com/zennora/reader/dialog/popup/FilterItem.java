package com.zennora.reader.dialog.popup;

/**
 * One choice of a FilterPopupWindow: the id handed back when it is chosen and the text shown.
 */
public class FilterItem {
    public int id;
    public String name;

    public FilterItem() {
    }

    public FilterItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
