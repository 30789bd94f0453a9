package com.zennora.reader.bean;

import java.util.List;

/**
 * Pay guide pages, one item per kind of user (c_type).
 */
public class GuidePayPageBean {
    public List<GuidePageItem> items;

    /**
     * c_type 1: never charged; 2: charged, not VIP; 3: charged, VIP expired.
     */
    public static class GuidePageItem {
        public int c_type;
    }
}
