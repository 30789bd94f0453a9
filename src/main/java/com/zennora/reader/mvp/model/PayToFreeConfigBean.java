package com.zennora.reader.mvp.model;

/**
 * Guide from paid to free reading: its style and how many times it may show.
 */
public class PayToFreeConfigBean {
    public GuideConfig guide_config;

    public static class GuideConfig {
        public int style;
        public int count_limit;
    }
}
