package com.zennora.reader.bean;

import java.util.List;

/**
 * One option of a book list's category, sort or filter pickers: the key sent with the query, the
 * name shown, and, for a filter, the values it offers.
 */
public class CateRankOptionsBean {
    private final String key;
    private final String name;
    private List<CateRankOptionsBean> subBeans;

    public CateRankOptionsBean(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setSubBeans(List<CateRankOptionsBean> subBeans) {
        this.subBeans = subBeans;
    }
}
