package com.zennora.reader.bean;

import java.util.List;

/**
 * Rewarding the author: style, tip texts, and how often likes refresh (seconds).
 */
public class RewardAuthorConfigBean {
    public int style;
    public List<String> author_tips;
    public List<String> reward_guide;
    public List<String> gift_guide;
    public List<String> like_guide;
    public long like_update_frequency;
}
