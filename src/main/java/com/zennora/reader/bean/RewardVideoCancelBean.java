package com.zennora.reader.bean;

import java.util.List;

/**
 * What shows when a reward video is cancelled, one item per kind of user (c_type).
 */
public class RewardVideoCancelBean {
    public List<RewardCancelItem> items;

    /**
     * c_type 1: never charged; 2: charged, not VIP; 3: charged, VIP expired.
     */
    public static class RewardCancelItem {
        public int c_type;
    }
}
