package com.zennora.reader.util;

/** The ad settings the server sends in its config (ad_config, bubble_ad_config); all off by default. */
public class AdConfigUtil {
    private static final AdConfigUtil instance = new AdConfigUtil();

    public static AdConfigUtil getInstance() {
        return instance;
    }

    public AdConfig getConfig() {
        AdConfig config = ConfigStore.getObject("ad_config", AdConfig.class);
        return config == null ? new AdConfig() : config;
    }

    public BubbleAdConfig getBubbleAdConfig() {
        BubbleAdConfig config = ConfigStore.getObject("bubble_ad_config", BubbleAdConfig.class);
        return config == null ? new BubbleAdConfig() : config;
    }

    public static class AdConfig {
        /** 1 when the app shows ads at all. */
        private int ad_show;
        /** 1 when the shelf's feed ad comes from the ad SDK rather than the app's ad server. */
        private int is_enable_sdk_shelf_ad;

        public int getAd_show() {
            return ad_show;
        }

        public int getIs_enable_sdk_shelf_ad() {
            return is_enable_sdk_shelf_ad;
        }
    }

    /** The shelf's bottom bubble ad. */
    public static class BubbleAdConfig {
        private int slot_id;

        public int getSlot_id() {
            return slot_id;
        }
    }
}
