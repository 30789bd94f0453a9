package com.zennora.reader.dialog.filter;

/**
 * A choice of the rank page's period menu: its id and the name shown.
 */
public class FilterItem {
    private int id;
    private String name;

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
