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
        /** 1 when the account tab asks for its ad. */
        private int ad_enable;
        /** The account tab ad's layout: 1 the smaller one, else the bigger one. */
        private int ad_template;
        /** Which of the account tab's three slots (0-2) shows its ad. */
        private int position;

        public int getAd_enable() {
            return ad_enable;
        }

        public int getAd_template() {
            return ad_template;
        }

        public int getPosition() {
            return position;
        }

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
