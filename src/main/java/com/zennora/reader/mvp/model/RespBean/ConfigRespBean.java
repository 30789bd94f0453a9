package com.zennora.reader.mvp.model.RespBean;

/**
 * Server answer of the global config request: the app-wide switches and texts in DataBean, and
 * the config parts that are also kept on their own in local storage.
 */
public class ConfigRespBean {

    public static class DataBean {
        /** 1 shows the loading spinner of the reading pages only after a delay. */
        private int loading_shown_optimize;
        /** The delay, in milliseconds. */
        private long loading_show_optimize_duration_ms;
        /** The reasons a book can be reported for (the report page's choices). */
        private java.util.List<ReportItemBean> book_report_cat_list;

        public java.util.List<ReportItemBean> getBook_report_cat_list() {
            return book_report_cat_list;
        }

        public boolean isLoadingShownOptimize() {
            return loading_shown_optimize == 1;
        }

        public long getLoadingShowOptimizeDurationMs() {
            return loading_show_optimize_duration_ms;
        }

        /** The lock-screen book store: 1 on; its page style, ab id and key; the most shows a day. */
        public int lockscreen_mall_on;
        public String lockscreen_mall_style;
        public String lockscreen_mall_abid;
        public String lockscreen_mall_key;
        public int lockscreen_mall_show_max;

        private VipSloganInfo vip_slogan_info;
        private int vip_dialog_style;
        private int coupon_expire_show_times;
        private AccountSloganInfo account_slogan_info;
        private VipRemindInfo vip_remind_info;
        private int charge_live_stat;
        private String batch_tip;
        private int batch_charge_get_vip;
        private OpConfig op_config;
        private HomeAppAdDialogConfig home_app_ad_pop_data;
        private int charge_limit;
        private ChapterSubscribePolicy chapter_sub_policy;
        public ChargeIncentiveConfig pay_incentive_config;
        public EncourageVideoIncentiveConfig encourage_video_incentive_config;
        public int save_pay_way;
        private int author_reward;
        private int gift_list_style;
        private int back_ad_read;
        private int bookend_recommend_style;
        private TotalChargeConf total_charge_conf;
        private String float_login_txt;
        private RewardVideoConf reward_video_conf;
        private BatchSubscribeVipDialogConf batch_subscribe_vip_dialog_conf;
        private int ad_default_tab;

        public VipSloganInfo getVip_slogan_info() {
            return vip_slogan_info;
        }

        public int getVip_dialog_style() {
            return vip_dialog_style;
        }

        public int getCoupon_expire_show_times() {
            return coupon_expire_show_times;
        }

        public AccountSloganInfo getAccount_slogan_info() {
            return account_slogan_info;
        }

        /** The account tab's configurable entries (a free data card, three partner apps, a WiFi game). */
        private EntryConf admy;
        private EntryConf up_jisu;
        private EntryConf up_humiao;
        private EntryConf up_yijian;
        private EntryConf game_wifi;
        private RateConf rate_conf;
        /** 1 when the account tab shows the user's collected book lists. */
        private int my_collect_conf;

        public EntryConf getAdmy() {
            return admy;
        }

        public EntryConf getUp_jisu() {
            return up_jisu;
        }

        public EntryConf getUp_humiao() {
            return up_humiao;
        }

        public EntryConf getUp_yijian() {
            return up_yijian;
        }

        public EntryConf getGame_wifi() {
            return game_wifi;
        }

        public RateConf getRate_conf() {
            return rate_conf;
        }

        public int getMy_collect_conf() {
            return my_collect_conf;
        }

        public VipRemindInfo getVip_remind_info() {
            return vip_remind_info;
        }

        public int getCharge_live_stat() {
            return charge_live_stat;
        }

        public String getBatch_tip() {
            return batch_tip;
        }

        public int getBatch_charge_get_vip() {
            return batch_charge_get_vip;
        }

        public OpConfig getOp_config() {
            return op_config;
        }

        public HomeAppAdDialogConfig getHome_app_ad_pop_data() {
            return home_app_ad_pop_data;
        }

        public int getCharge_limit() {
            return charge_limit;
        }

        public ChapterSubscribePolicy getChapter_sub_policy() {
            return chapter_sub_policy;
        }

        public int getAuthor_reward() {
            return author_reward;
        }

        public int getGift_list_style() {
            return gift_list_style;
        }

        public int getBack_ad_read() {
            return back_ad_read;
        }

        public int getBookend_recommend_style() {
            return bookend_recommend_style;
        }

        public TotalChargeConf getTotal_charge_conf() {
            return total_charge_conf;
        }

        public String getFloat_login_txt() {
            return float_login_txt;
        }

        public RewardVideoConf getReward_video_conf() {
            return reward_video_conf;
        }

        public BatchSubscribeVipDialogConf getBatch_subscribe_vip_dialog_conf() {
            return batch_subscribe_vip_dialog_conf;
        }

        public int getAd_default_tab() {
            return ad_default_tab;
        }

        /** The book store's menu buttons (rank, category, free, special). */
        private java.util.List<MenuBean> menu_list;

        public java.util.List<MenuBean> getMenu_list() {
            return menu_list;
        }

        /**
         * A book-store menu button: its slot (index 0 to 3), name, icon and the link it opens.
         */
        public static class MenuBean {
            private int index;
            private String name;
            private String icon;
            private String url;

            public int getIndex() {
                return index;
            }

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            /** True when the button can be shown: it has a name to show. */
            public boolean isUiUseful() {
                return name != null && !name.trim().isEmpty();
            }

            /** The link the button opens. */
            public String getUrl() {
                return url;
            }
        }

        /**
         * Charge incentive; left_get_times is lowered locally after each use.
         */
        public static class ChargeIncentiveConfig {
            public int left_get_times;
        }

        /**
         * Reward video incentive: uses left overall and today, for users whose total charge is at
         * most total_charge.
         */
        public static class EncourageVideoIncentiveConfig {
            public int left_get_times;
            public int today_left_get_times;
            public int total_charge;
        }

        /**
         * Discover entry info, kept as JSON in the preferences.
         */
        public static class DiscoverBean {
        }
    }

    public static class VipSloganInfo {
        private String single_subscribe_origin_slogan;
        private int single_subscribe_direct_buy_config;

        public String getSingle_subscribe_origin_slogan() {
            return single_subscribe_origin_slogan;
        }

        public int getSingle_subscribe_direct_buy_config() {
            return single_subscribe_direct_buy_config;
        }

        /** The VIP panel's slogans by book kind (ad, VIP, paid), each with one for expired VIPs. */
        private String ad_book_slogan;
        private String ad_book_vip_expired_slogan;
        private String vip_book_slogan;
        private String vip_book_vip_expired_slogan;
        private String pay_book_slogan;
        private String pay_book_vip_expired_slogan;

        public String getAd_book_slogan() {
            return ad_book_slogan;
        }

        public String getAd_book_vip_expired_slogan() {
            return ad_book_vip_expired_slogan;
        }

        public String getVip_book_slogan() {
            return vip_book_slogan;
        }

        public String getVip_book_vip_expired_slogan() {
            return vip_book_vip_expired_slogan;
        }

        public String getPay_book_slogan() {
            return pay_book_slogan;
        }

        public String getPay_book_vip_expired_slogan() {
            return pay_book_vip_expired_slogan;
        }
    }

    /** An entry of the account tab: its title, icon and the link it opens. */
    public static class EntryConf {
        private String name;
        private String icon;
        private String url;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }

    /** The "rate the app" row: which of the account tab's three slots (pos 0-2) shows it. */
    public static class RateConf {
        private int pos;
        private String icon;
        private String name;

        public int getPos() {
            return pos;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }
    }

    public static class AccountSloganInfo {
        private int book_shelf_login_tips_config;
        private int book_store_login_tips_config;
        private String recharge_slogan;
        private String recharge_slogan_icon;
        private String be_writer_url;
        private String be_writer_slogan;
        private String be_writer_slogan_icon;
        private String benefit_center_icon;

        public String getRecharge_slogan() {
            return recharge_slogan;
        }

        public String getRecharge_slogan_icon() {
            return recharge_slogan_icon;
        }

        public String getBe_writer_url() {
            return be_writer_url;
        }

        public String getBe_writer_slogan() {
            return be_writer_slogan;
        }

        public String getBe_writer_slogan_icon() {
            return be_writer_slogan_icon;
        }

        public String getBenefit_center_icon() {
            return benefit_center_icon;
        }

        public int getBook_shelf_login_tips_config() {
            return book_shelf_login_tips_config;
        }

        public int getBook_store_login_tips_config() {
            return book_store_login_tips_config;
        }
    }

    /**
     * When and how often the VIP reminder shows: periods in the server's time unit.
     */
    public static class VipRemindInfo {
        private long show_frequency;
        private long show_period;
        private int show_times_perperiod;
        private long wait_period;

        public long getShow_frequency() {
            return show_frequency;
        }

        public long getShow_period() {
            return show_period;
        }

        public int getShow_times_perperiod() {
            return show_times_perperiod;
        }

        public long getWait_period() {
            return wait_period;
        }
    }

    public static class OpConfig {
        private int is_open;

        public int getIs_open() {
            return is_open;
        }
    }

    /**
     * Home app ad dialog; interval is the number of days of read chapter counts that are kept.
     */
    public static class HomeAppAdDialogConfig {
        public int interval;
        /** Ad slot of the home recommendation screen; 0 or less for none. */
        public int slot_id;
        /** The recommendation to show (its JSON config as sent by the server); null for none. */
        public String home_ad_config;
        /** Seconds the screen counts down before it closes by itself. */
        public int count_down_time;
    }

    public static class ChapterSubscribePolicy {
        private int single_sub_policy;
        private int batch_sub_policy;
        private int charge_list_up;

        public int getSingle_sub_policy() {
            return single_sub_policy;
        }

        public int getBatch_sub_policy() {
            return batch_sub_policy;
        }

        public int getCharge_list_up() {
            return charge_list_up;
        }
    }

    /**
     * How often the read subscribe tip may show, with separate values for VIP users.
     */
    public static class ReadVipTipsConfig {
        private int interval_day;
        private int show_times_per_day;
        private int vip_interval_day;
        private int vip_show_times_per_day;

        public int getInterval_day() {
            return interval_day;
        }

        public int getShow_times_per_day() {
            return show_times_per_day;
        }

        public int getVip_interval_day() {
            return vip_interval_day;
        }

        public int getVip_show_times_per_day() {
            return vip_show_times_per_day;
        }
    }

    public static class TotalChargeConf {
        private int high_total_charge;

        public int getHigh_total_charge() {
            return high_total_charge;
        }
    }

    public static class RewardVideoConf {
        private String read_page_bottom_tips;

        public String getRead_page_bottom_tips() {
            return read_page_bottom_tips;
        }
    }

    public static class BatchSubscribeVipDialogConf {
        private int vip_book_show_num;
        private String vip_book_slogan;

        public int getVip_book_show_num() {
            return vip_book_show_num;
        }

        public String getVip_book_slogan() {
            return vip_book_slogan;
        }
    }

    /**
     * Which dialog shows when leaving the app from a chapter end.
     */
    public static class QuitAppDialogTypeConf {
        /** How many times a day the quit dialog may show (0 never). */
        private int show_max_count;
        /** The dialog's title and text, and the toast shown after the user skips its ad. */
        private String title;
        private String content;
        private String msg;

        public int getShow_max_count() {
            return show_max_count;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * Ad screen names for the fourteen ad positions.
     */
    public static class AdTaiChi {
        private String screen_1;
        private String screen_2;
        private String screen_3;
        private String screen_4;
        private String screen_5;
        private String screen_6;
        private String screen_7;
        private String screen_8;
        private String screen_9;
        private String screen_10;
        private String screen_11;
        private String screen_12;
        private String screen_13;
        private String screen_14;

        public String getScreen_1() {
            return screen_1;
        }

        public String getScreen_2() {
            return screen_2;
        }

        public String getScreen_3() {
            return screen_3;
        }

        public String getScreen_4() {
            return screen_4;
        }

        public String getScreen_5() {
            return screen_5;
        }

        public String getScreen_6() {
            return screen_6;
        }

        public String getScreen_7() {
            return screen_7;
        }

        public String getScreen_8() {
            return screen_8;
        }

        public String getScreen_9() {
            return screen_9;
        }

        public String getScreen_10() {
            return screen_10;
        }

        public String getScreen_11() {
            return screen_11;
        }

        public String getScreen_12() {
            return screen_12;
        }

        public String getScreen_13() {
            return screen_13;
        }

        public String getScreen_14() {
            return screen_14;
        }
    }

    /**
     * One time slot of a timed local notice, kept as a JSON list in the preferences.
     */
    public static class NcTimeConf {
    }

    /**
     * One time slot of the login guide, kept as a JSON list in the preferences.
     */
    public static class LoginGuideTimesConf {
    }

    /**
     * One book report category, kept as a JSON list in the settings.
     */
    public static class ReportItemBean {
        /** The report reason's id and the name shown for it. */
        private String report_cat_id;
        private String report_cat_name;

        public String getReport_cat_id() {
            return report_cat_id;
        }

        public String getReport_cat_name() {
            return report_cat_name;
        }
    }

    /**
     * Phone state permission dialog config, kept as JSON in the settings.
     */
    public static class PhoneAccessConfigBean {
        /** 1 when the phone-state permission is asked for as books are read or added from the history. */
        private int enable_with_read_history;

        public boolean isEnableWithReadHistory() {
            return enable_with_read_history == 1;
        }
    }


    /** The button under a book's long description on its detail page: shown when status is 1, with its title. */
    public static class LongDescriptionBtnConf {
        private int status;
        private String title;

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }
    }
}
