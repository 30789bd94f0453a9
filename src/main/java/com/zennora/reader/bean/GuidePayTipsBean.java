package com.zennora.reader.bean;

import java.util.List;

/**
 * Pay guide tips, one item per kind of user (c_type).
 */
public class GuidePayTipsBean {
    public List<GuideTipItem> items;

    /**
     * c_type 1: never charged; 2: charged, not VIP; 3: charged, VIP expired.
     */
    public static class GuideTipItem {
        public int c_type;
    }
}
