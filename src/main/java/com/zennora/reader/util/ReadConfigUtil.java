/*
 * Gathers reader-related feature switches, texts and numeric limits from the server configuration
 * into static getters, each giving a fallback when a value is missing. Most read one key from
 * ConfigStore as an int, a string, a JSON object or a bean; others walk the DataBean held by
 * GlobalConfigManager and check each nested level for null. Most switches compare an int with 1
 * and fall back to 0, so they stay off until the server sends 1; a few default to 1 or test other
 * values. Some getters derive a choice from the user: VIP state and total charge pick a list item
 * or a text key, and a stored show time and count decide the subscribe tip. Results are cached in
 * bookInFlag, bookEndFlag and ConfigStore.batchSubscribeDiscountList, and two setters write
 * remaining-times counts into the loaded config objects.
 */
package com.zennora.reader.util;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.novel.reader.lian.R;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.AudioBookAdConf;
import com.zennora.reader.bean.BackHomeRewardVideoConf;
import com.zennora.reader.bean.BenefitActivityConfigBean;
import com.zennora.reader.bean.BenefitPhoneConfigBean;
import com.zennora.reader.bean.BookEndConf;
import com.zennora.reader.bean.ChapterEndRecommendConfV3;
import com.zennora.reader.bean.ChapterEndYZZConf;
import com.zennora.reader.bean.ChapterFirstYZZConf;
import com.zennora.reader.bean.ChapterPayAdConfigBean;
import com.zennora.reader.bean.ChapterSubscribeConfigBean;
import com.zennora.reader.bean.ChargeHistoryConfigBean;
import com.zennora.reader.bean.ColorConf;
import com.zennora.reader.bean.EarnOnlineTabConfigBean;
import com.zennora.reader.bean.EnjoyReadByVipConfigBean;
import com.zennora.reader.bean.FastPayConfigBean;
import com.zennora.reader.bean.FreeAudioBookAdConf;
import com.zennora.reader.bean.FreeFakePayPopConfigBean;
import com.zennora.reader.bean.GuidePayPageBean;
import com.zennora.reader.bean.GuidePayReadChapterBean;
import com.zennora.reader.bean.GuidePayTipsBean;
import com.zennora.reader.bean.LimitReadChapterCountBean;
import com.zennora.reader.bean.LuckyPlateConfigBean;
import com.zennora.reader.bean.NewSubscribeConf;
import com.zennora.reader.bean.PayFeedbackConfigBean;
import com.zennora.reader.bean.PayRewardConf;
import com.zennora.reader.bean.QuitReaderRecommendConfig;
import com.zennora.reader.bean.RandomWholeOption;
import com.zennora.reader.bean.ReadAdLowValueBean;
import com.zennora.reader.bean.ReadBookRewardVideoNew;
import com.zennora.reader.bean.ReadDownloadAdConfigBean;
import com.zennora.reader.bean.ReadErrRebootBean;
import com.zennora.reader.bean.ReadOpenSlowBean;
import com.zennora.reader.bean.ReadPayPageBtnConfig;
import com.zennora.reader.bean.ReadPayPageTipConfig;
import com.zennora.reader.bean.ReadRecentV2ConfigBean;
import com.zennora.reader.bean.RescueNewUserBean;
import com.zennora.reader.bean.RewardAuthorConfigBean;
import com.zennora.reader.bean.RewardVideoAdCloseBean;
import com.zennora.reader.bean.RewardVideoCancelBean;
import com.zennora.reader.bean.SignInVideoConfig;
import com.zennora.reader.bean.VipTextLinkConfigBean;
import com.zennora.reader.constant.VipType;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.mvp.model.BatchSubscribeDiscountBean;
import com.zennora.reader.mvp.model.ChapterPreloadConfigBean;
import com.zennora.reader.mvp.model.EnjoyConfigBean;
import com.zennora.reader.mvp.model.FriendConfigBean;
import com.zennora.reader.mvp.model.PayToFreeConfigBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.wxfeedad.config.FeedAdConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阅读器相关的配置，看这里
 */
public class ReadConfigUtil {

    /**
     * Cache for isBookInEnabled: -1 means the config has not been found on yet, 1 means it was
     * found on; only isBookInEnabled writes it in this class, and setting it back to -1 makes the
     * next call read the config again.
     */
    public static int bookInFlag = -1;

    /**
     * Same scheme as bookInFlag, serving isBookEndEnabled and the book_end field of the same
     * config key.
     */
    public static int bookEndFlag = -1;

    /** Whether the permission center describes the permissions with the newer texts. */
    public static boolean useNewPermissionContent() {
        // Only the value 1 turns it on; the default 0 and any other number leave it off.
        return ConfigStore.getInt("new_permission_content", 0) == 1;
    }

    public static boolean hasReadReward() {
        // Any non-empty value under the key counts as on; the string's content is never inspected.
        return !TextUtils.isEmpty(ConfigStore.getString("0526readreward", ""));
    }

    public static boolean isReadContentUseCdn() {
        return ConfigStore.getInt("0225read_content_use_cdn", 0) == 1;
    }

    /**
     * 书籍章节是否使用cdn
     */
    public static boolean isBookChapterUseCdn() {
        // Same rule as isReadContentUseCdn but under its own key, so the two switches can differ.
        int enabled = ConfigStore.getInt("0311book_chapter_use_cdn", 0);
        return enabled == 1;
    }

    public static boolean isDownloadOnlyCloseEnabled() {
        int only_close = ConfigStore.getInt("0616download_only_close", 0);
        return only_close == 1;
    }

    /**
     * Constant false with no config key behind it.
     */
    public static boolean isNeverEnabled() {
        return false;
    }

    public static boolean isRemadButtonEnabled() {
        int is_remad_button_enabled =
                ConfigStore.getInt("0602remadbutton", 0);
        // Only the value 2 turns the button on; 1, like the default 0, leaves it off.
        return (is_remad_button_enabled == 2);
    }

    public static boolean isRemadButtonOn() {
        // Delegates, so both names always give the same answer from the same key.
        return isRemadButtonEnabled();
    }

    public static boolean hasEnjoyMark() {
        // has_mark must equal 1; a null config reads as no mark.
        EnjoyConfigBean enjoyConfigBean = getEnjoyConfig();
        if (enjoyConfigBean != null && enjoyConfigBean.has_mark == 1) {
            return true;
        }
        return false;
    }

    public static EnjoyConfigBean getEnjoyConfig() {
        EnjoyConfigBean enjoyConfigBean = ConfigStore.getObject("0728wxcard", EnjoyConfigBean.class);
        return enjoyConfigBean;
    }

    public static String getWxCardUrl() {
        EnjoyConfigBean enjoyConfigBean = getEnjoyConfig();
        // Empty string rather than null when the config is null; a present config passes card_url
        // through as it is, even if null.
        return enjoyConfigBean == null ? "" : enjoyConfigBean.card_url;
    }

    public static String getForwardReadTitle() {
        EnjoyConfigBean enjoyConfigBean = getEnjoyConfig();
        // The string resource is the fallback only when the whole config is null; a present config
        // yields mark_title even if that field is empty or null.
        return enjoyConfigBean == null ? WKRApplication.get().getString(R.string.forward_read) : enjoyConfigBean.mark_title;
    }

    public static boolean hasRecentV2Url() {
        // Reads the rescue-new-user v2 key despite the method name; true needs a non-null config
        // with a non-empty url.
        ReadRecentV2ConfigBean readRecentV2ConfigBean = getRescueNewUserV2Config();
        if (readRecentV2ConfigBean != null
                && !TextUtils.isEmpty(readRecentV2ConfigBean.url)) {
            return true;
        }
        return false;
    }

    public static ReadRecentV2ConfigBean getRescueNewUserV2Config() {
        ReadRecentV2ConfigBean recentV2ConfigBean = ConfigStore.getObject("210325rescue_new_user_v2", ReadRecentV2ConfigBean.class);
        return recentV2ConfigBean;
    }

    public static FastPayConfigBean.AmountLimit getFastPayAmountLimit() {
        FastPayConfigBean fastPayConfigBean = getFastPayConfig();
        // Null when the fast-pay config is null, otherwise whatever amount limit the bean holds.
        return fastPayConfigBean == null ? null : fastPayConfigBean.getAmount_limit();
    }

    public static RandomWholeOption getWholeBuyOptionConfig() {
        // Alias of getWholeBuyOption; both read the same key.
        return getWholeBuyOption();
    }

    public static RandomWholeOption getWholeBuyOption() {
        return ConfigStore.getObject("0903whole_buy_option", RandomWholeOption.class);
    }

    public static boolean isFastPayDefaultOpen() {
        FastPayConfigBean fastPayConfigBean = getFastPayConfig();
        // Only fast_pay_default 1 opens it by default; a null config means closed.
        if (fastPayConfigBean != null && fastPayConfigBean.getFast_pay_default() == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static List<String> getSupportPayWayList() {
        FastPayConfigBean fastPayConfigBean = getFastPayConfig();
        // Three outcomes: no config or no list gives a new empty list; a login limit of 1 with a
        // signed-out user also gives an empty list; otherwise the config's own pay-way list is
        // returned.
        if (fastPayConfigBean != null && fastPayConfigBean.getSupport_pay_way() != null) {
            if (fastPayConfigBean.getSetting_show_login_limit() == 1 && !VipUtil.isLogin()) {
                return new ArrayList<>();
            }
            return fastPayConfigBean.getSupport_pay_way();
        } else {
            return new ArrayList<>();
        }
    }

    public static boolean isSettingItemShow() {
        FastPayConfigBean fastPayConfigBean = getFastPayConfig();
        if (fastPayConfigBean == null) {
            //不存在 默认不展示
            return false;
        }
        // The login limit is checked before the show flag, so with a limit of 1 a signed-out user
        // never sees the item, whatever setting_item_show says.
        if (fastPayConfigBean.getSetting_show_login_limit() == 1 && !VipUtil.isLogin()) {
            return false;
        }
        if (fastPayConfigBean.getSetting_item_show() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Single lookup of fast_pay_config shared by every fast-pay getter above; each of them handles
     * a null result itself.
     */
    private static FastPayConfigBean getFastPayConfig() {
        FastPayConfigBean fastPayConfigBean =
                ConfigStore.getObject("fast_pay_config", FastPayConfigBean.class);
        return fastPayConfigBean;
    }

    public static ChapterSubscribeConfigBean getChapterSubscribeConfig() {
        ChapterSubscribeConfigBean bean = ConfigStore.getObject("0707chapter_subscribe_config", ChapterSubscribeConfigBean.class);
        return bean;
    }

    public static String getSingleSubscribeOriginSlogan() {
        // Walks the global DataBean to its VIP slogan info; null at either level gives null.
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean != null) {
            ConfigRespBean.VipSloganInfo vipSloganInfo = dataBean.getVip_slogan_info();
            if (vipSloganInfo != null) {
                return vipSloganInfo.getSingle_subscribe_origin_slogan();
            }
        }
        return null;
    }

    public static int getVipDialogStyle() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean == null) {
            // Style 1 is the fallback only when no global config is loaded; a loaded config
            // returns its own value, including 0.
            return 1;
        }
        return dataBean.getVip_dialog_style();
    }

    public static int getCouponExpireShowTimes() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean == null) {
            // Two is the fallback only without loaded global config; a loaded one returns its
            // value as is.
            return 2;
        }
        return dataBean.getCoupon_expire_show_times();
    }

    public static boolean isBookShelfLoginTipsEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean != null) {
            ConfigRespBean.AccountSloganInfo accountSloganInfo = dataBean.getAccount_slogan_info();
            if (accountSloganInfo != null) {
                // Only value 1 enables; a missing DataBean or account slogan info reads as
                // disabled.
                return accountSloganInfo.getBook_shelf_login_tips_config() == 1;
            }
        }
        return false;
    }

    /**
     * vip提醒 显示频率
     */
    public static long getVipRemindShowFrequency() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean != null && dataBean.getVip_remind_info() != null) {
            // The four VIP-remind getters share one pattern: 0 when the global config or its
            // remind info is missing, else the raw server value with no range check.
            return dataBean.getVip_remind_info().getShow_frequency();
        }

        return 0;
    }

    /**
     * vip提醒 显示周期
     */
    public static long getVipRemindShowPeriod() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean != null && dataBean.getVip_remind_info() != null) {
            // Same null handling as getVipRemindShowFrequency, reading the show period instead.
            return dataBean.getVip_remind_info().getShow_period();
        }

        return 0;
    }

    /**
     * vip提醒 每个周期内显示次数
     */
    public static int getVipRemindShowTimesPerPeriod() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean != null && dataBean.getVip_remind_info() != null) {
            return dataBean.getVip_remind_info().getShow_times_perperiod();
        }

        return 0;
    }

    /**
     * vip提醒 等待时间
     */
    public static long getVipRemindWaitPeriod() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean != null && dataBean.getVip_remind_info() != null) {
            return dataBean.getVip_remind_info().getWait_period();
        }

        return 0;
    }

    public static boolean isBookStoreLoginTipsEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean != null) {
            ConfigRespBean.AccountSloganInfo accountSloganInfo = dataBean.getAccount_slogan_info();
            if (accountSloganInfo != null) {
                return accountSloganInfo.getBook_store_login_tips_config() == 1;
            }
        }
        return false;
    }

    public static boolean isChargeLiveStatEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        // Needs loaded global config and charge_live_stat exactly 1.
        return dataBean != null && dataBean.getCharge_live_stat() == 1;
    }

    public static int getChargeHistorySubMenuShow() {
        ChargeHistoryConfigBean chargeHistoryConfigBean = getChargeHistoryConfig();
        // Seven is the fallback only when the charge-history config is null; a present config
        // returns sub_menu_show unchanged, even 0.
        return chargeHistoryConfigBean == null ? 7 : chargeHistoryConfigBean.sub_menu_show;
    }

    public static String getChargeGetVipText() {
        // The vip_text key is read here as raw JSON and elsewhere as VipTextLinkConfigBean; a
        // missing charge_get_vip_text entry gives null, not an empty string.
        JSONObject object = ConfigStore.getJSONObject("vip_text");
        if (object == null) {
            return null;
        }
        return object.optString("charge_get_vip_text", null);
    }

    /**
     * batch tips
     */
    public static String getBatchTip() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean != null) {
            // Null when no global config is loaded.
            return dataBean.getBatch_tip();
        }
        return null;
    }

    /**
     * 根据广告类型获取vip文字
     */
    public static String getVipTextForAdType(int adType) {
        // The hidden-text check comes first, so no config lookup happens at all while VIP texts
        // are hidden.
        if (VipUtil.isVipTextHidden()) {
            return null;
        }
        JSONObject object = ConfigStore.getJSONObject("vip_text");
        if (object == null) {
            return null;
        }
        String key;
        // In every ad-type branch below, an expired VIP state wins over isVip.
        boolean isVip = UserUtils.getUser().isVip();
        boolean isVipExpired = UserUtils.getUser().isVipExpired();
        // Ad type 1 picks the ad_book_ texts, 2 and 4 both pick the vip_book_ texts, and any other
        // value falls to the pay_book_ texts. Example: adType 4 for an unexpired non-VIP user
        // gives key vip_book_text, the same key as adType 2.
        if (adType == 1) {
            if (isVipExpired) {
                key = "ad_book_vip_expired_text";
            } else {
                if (isVip) {
                    key = "ad_book_vip_text";
                } else {
                    key = "ad_book_text";
                }
            }
        } else if (adType == 2) {
            if (isVipExpired) {
                key = "vip_book_vip_expired_text";
            } else {
                if (isVip) {
                    key = "vip_book_vip_text";
                } else {
                    key = "vip_book_text";
                }
            }
        } else if (adType == 4) {
            if (isVipExpired) {
                key = "vip_book_vip_expired_text";
            } else {
                if (isVip) {
                    key = "vip_book_vip_text";
                } else {
                    key = "vip_book_text";
                }
            }
        } else {
            if (isVipExpired) {
                key = "pay_book_vip_expired_text";
            } else {
                if (isVip) {
                    key = "pay_book_vip_text";
                } else {
                    key = "pay_book_text";
                }
            }
        }
        // A key absent from vip_text yields null, never an empty default.
        return object.optString(key, null);
    }

    public static String getPayChapterTip() {
        ReadPayPageTipConfig payPageTipConfig = ConfigStore
                .getObject("0918read_pay_page_tip_config", ReadPayPageTipConfig.class);
        // The app string is used both when the config is null and when its tip is empty.
        if (payPageTipConfig != null && !TextUtils.isEmpty(payPageTipConfig.pay_chapter_tip)) {
            return payPageTipConfig.pay_chapter_tip;
        } else {
            return WKRApplication.get().getString(R.string.thanks_to_support_read);
        }
    }

    static boolean isBatchChargeGetVipEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        // Unlike most switches here, a missing global config means enabled; a loaded one needs
        // batch_charge_get_vip above 0, so 0 or a negative value disables it.
        if (dataBean == null) {
            return true;
        }
        if (dataBean.getBatch_charge_get_vip() <= 0) {
            return false;
        }
        return true;
    }

    public static ChargeHistoryConfigBean getChargeHistoryConfig() {
        return ConfigStore.getObject("0428charge_history_config", ChargeHistoryConfigBean.class);
    }

    /**
     * 批量订阅Tip
     */
    public static String getBatchSubText(boolean need) {
        // need true picks batch_sub_text and false picks batch_sub_empty_text; a missing object or
        // key gives null.
        JSONObject object = ConfigStore.getJSONObject("vip_text");
        if (object == null) {
            return null;
        }
        return need ? object.optString("batch_sub_text", null)
                : object.optString("batch_sub_empty_text", null);
    }

    public static String getBatchSubVipText(boolean need) {
        // Same choice as getBatchSubText, using the VIP-member key pair.
        JSONObject object = ConfigStore.getJSONObject("vip_text");
        if (object == null) {
            return null;
        }
        return need ? object.optString("batch_sub_vip_text", null)
                : object.optString("batch_sub_vip_empty_text", null);
    }

    public static String getBatchSubVipExpiredText(boolean need) {
        // Same choice as getBatchSubText, using the expired-VIP key pair.
        JSONObject object = ConfigStore.getJSONObject("vip_text");
        if (object == null) {
            return null;
        }
        return need ? object.optString("batch_sub_vip_expired_text", null)
                : object.optString("batch_sub_vip_expired_empty_text", null);
    }

    public static boolean isOpConfigOpen() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean != null) {
            // Only is_open 1 counts; missing data or op config gives false.
            ConfigRespBean.OpConfig opConfig = dataBean.getOp_config();
            if (opConfig != null) {
                return opConfig.getIs_open() == 1;
            }
        }

        return false;
    }

    public static ConfigRespBean.HomeAppAdDialogConfig getHomeAppAdDialogConfig() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        // The server block is returned only when both the DataBean and its ad-pop data exist;
        // otherwise ConfigDefaults supplies the config.
        if (dataBean != null && dataBean.getHome_app_ad_pop_data() != null) {
            ConfigRespBean.HomeAppAdDialogConfig readErrRetryCount = dataBean.getHome_app_ad_pop_data();
            return readErrRetryCount;
        } else {
            return ConfigDefaults.getDefaultHomeAppAdDialogConfig();
        }
    }

    public static int getFreeFakePayPopChapterGap() {
        FreeFakePayPopConfigBean freeFakePayPopConfig = getFreeFakePayPopConfig();
        // The local default applies only when the whole config is null; a present config with
        // pop_chapter_gap 0 returns 0, not 2.
        int pop_chapter_gap = 2;

        if (freeFakePayPopConfig == null) {
            return pop_chapter_gap;
        } else {
            return freeFakePayPopConfig.pop_chapter_gap;
        }
    }

    public static int getFreeFakePayMaxShowTimes() {
        FreeFakePayPopConfigBean freeFakePayPopConfig = getFreeFakePayPopConfig();
        // Zero when the config is null; else max_show_times as stored.
        int max_show_times = 0;

        if (freeFakePayPopConfig == null) {
            return max_show_times;
        } else {
            return freeFakePayPopConfig.max_show_times;
        }
    }

    public static int getFreeFakePayPopCountDownTime() {
        FreeFakePayPopConfigBean freeFakePayPopConfig = getFreeFakePayPopConfig();
        // Zero when the config is null; else the stored countdown.
        int pop_count_down = 0;

        if (freeFakePayPopConfig == null) {
            return pop_count_down;
        } else {
            return freeFakePayPopConfig.pop_count_down_time;
        }
    }

    public static String getFreeFakePayPopMainTitle() {
        FreeFakePayPopConfigBean freeFakePayPopConfig = getFreeFakePayPopConfig();
        // The four text getters from here share one rule: a non-empty stored field replaces the
        // built-in default text, while a null config or an empty field keeps the default.
        String pop_main_title = "你已经阅读到付费章节";

        if (freeFakePayPopConfig != null && !TextUtils.isEmpty(freeFakePayPopConfig.pop_main_title)) {
            pop_main_title = freeFakePayPopConfig.pop_main_title;
        }
        return pop_main_title;
    }

    public static String getFreeFakePayPopSubContent() {
        FreeFakePayPopConfigBean freeFakePayPopConfig = getFreeFakePayPopConfig();
        // The default carries one %s placeholder followed by a literal s, so callers format it
        // with one argument; a server text replacing it needs the same placeholder.
        String pop_sub_content = "继续免费阅读 %ss";

        if (freeFakePayPopConfig != null && !TextUtils.isEmpty(freeFakePayPopConfig.pop_sub_content)) {
            pop_sub_content = freeFakePayPopConfig.pop_sub_content;
        }
        return pop_sub_content;
    }

    public static String getFreeFakePayPopSubTitle() {
        FreeFakePayPopConfigBean freeFakePayPopConfig = getFreeFakePayPopConfig();
        String pop_sub_title = "本次由星河阅览为你买单！";

        if (freeFakePayPopConfig != null && !TextUtils.isEmpty(freeFakePayPopConfig.pop_sub_title)) {
            pop_sub_title = freeFakePayPopConfig.pop_sub_title;
        }
        return pop_sub_title;
    }

    public static String getFreeFakePayPageTip() {
        FreeFakePayPopConfigBean freeFakePayPopConfig = getFreeFakePayPopConfig();
        String page_tip = "你已阅读到本书的付费章节";

        if (freeFakePayPopConfig != null && !TextUtils.isEmpty(freeFakePayPopConfig.page_tip)) {
            page_tip = freeFakePayPopConfig.page_tip;
        }
        return page_tip;
    }

    public static boolean hasBenefitPhoneUrl() {
        // Looks the config up twice, once for the null check and once for the url; true needs a
        // non-empty url.
        return getBenefitPhoneConfig() != null && !TextUtils.isEmpty(getBenefitPhoneConfig().url);
    }

    public static BenefitPhoneConfigBean getBenefitPhoneConfig() {
        BenefitPhoneConfigBean benefitPhoneConfigBean = ConfigStore.getObject("0107benefit_present_phone", BenefitPhoneConfigBean.class);
        return benefitPhoneConfigBean;
    }

    public static FreeFakePayPopConfigBean getFreeFakePayPopConfig() {
        // Source for every getFreeFakePay getter above; those getters supply their own defaults
        // when this returns null.
        FreeFakePayPopConfigBean freeFakePayPopConfigBean =
                ConfigStore.getObject("freefakepay_pop_config_v2", FreeFakePayPopConfigBean.class);
        return freeFakePayPopConfigBean;
    }

    public static NewSubscribeConf getNewSubscribeConfig() {
        NewSubscribeConf newSubscribeConf = ConfigStore.getObject("new_subscribe", NewSubscribeConf.class);
        return newSubscribeConf;
    }

    /**
     * 阅读订阅时长提示：距上次显示超过间隔天数，或当天显示次数未达上限时显示
     */
    public static boolean shouldShowReadSubscribeTimeTips() {
        // Needs the app's VIP feature flag, VipUtil's VIP switch, a subscribe config and its
        // read_subscribe_time_tips block before any date check; a null tips_config inside ends
        // with false.
        boolean featureOpen = WKRApplication.get().isVipFeatureOpen();
        boolean show = false;
        if (featureOpen && VipUtil.isVipOpen() && getNewSubscribeConfig() != null
                && getNewSubscribeConfig().read_subscribe_time_tips != null) {
            ConfigRespBean.ReadVipTipsConfig tipsConfig = getNewSubscribeConfig().read_subscribe_time_tips.tips_config;
            if (tipsConfig == null) {
                return false;
            }
            int intervalDay;
            int showTimesPerDay;
            // VIP members use the vip_ interval and per-day count; everyone else uses the plain
            // fields.
            if (VipUtil.isVip()) {
                intervalDay = tipsConfig.getVip_interval_day();
                showTimesPerDay = tipsConfig.getVip_show_times_per_day();
            } else {
                intervalDay = tipsConfig.getInterval_day();
                showTimesPerDay = tipsConfig.getShow_times_per_day();
            }
            // Both numbers must be positive; either at 0 or below disables the tip entirely.
            if (intervalDay > 0 && showTimesPerDay > 0) {
                // Both times are cut to local midnight so the difference counts calendar days, not
                // 24-hour spans. Example: last shown yesterday at 22:00 and now 08:00 gives days
                // 1, so an interval of 1 shows the tip.
                Calendar today = Calendar.getInstance(Locale.getDefault());
                today.setTimeInMillis(System.currentTimeMillis());
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                Calendar lastShowDay = Calendar.getInstance(Locale.getDefault());
                lastShowDay.setTimeInMillis(ReaderSettings.getInstance().getReadSubscribeTipsShowTime());
                lastShowDay.set(Calendar.HOUR_OF_DAY, 0);
                lastShowDay.set(Calendar.MINUTE, 0);
                lastShowDay.set(Calendar.SECOND, 0);
                lastShowDay.set(Calendar.MILLISECOND, 0);
                long days = (today.getTimeInMillis() - lastShowDay.getTimeInMillis()) / 86400000L;
                // Enough days since the last show returns true regardless of the stored count.
                if (days >= intervalDay) {
                    return true;
                }
                // On the same day the stored count caps showing: with 3 allowed per day and a
                // count of 2, the tip shows once more. Days between 1 and intervalDay - 1, or
                // negative days from a stored time later than today, give false.
                if (days == 0L && ReaderSettings.getInstance().getReadSubscribeTipsShowCount() < showTimesPerDay) {
                    show = true;
                }
            }
        }
        return show;
    }

    public static int getChargeLimit() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        // A missing config and any value of 0 or less both become 3000; for example charge_limit
        // -5 returns 3000.
        int limit = dataBean == null ? 0 : dataBean.getCharge_limit();
        if (limit <= 0) {
            limit = 3000;
        }
        return limit;
    }

    public static ReadPayPageBtnConfig getReadPayPageBtnConfig() {
        return ConfigStore.getObject("0918read_pay_page_btn_config", ReadPayPageBtnConfig.class);
    }

    public static boolean isSingleSubPolicyEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        // Missing data or policy counts as off; only single_sub_policy 1 enables.
        ConfigRespBean.ChapterSubscribePolicy chapterSubscribePolicy = dataBean == null ? null : dataBean.getChapter_sub_policy();
        return chapterSubscribePolicy != null && chapterSubscribePolicy.getSingle_sub_policy() == 1;
    }

    public static boolean isBatchSubPolicyEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        ConfigRespBean.ChapterSubscribePolicy chapterSubscribePolicy = dataBean == null ? null : dataBean.getChapter_sub_policy();
        return chapterSubscribePolicy != null && chapterSubscribePolicy.getBatch_sub_policy() == 1;
    }

    public static boolean isChargeListUpEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean == null) {
            return false;
        }
        ConfigRespBean.ChapterSubscribePolicy chapterSubscribePolicy = dataBean.getChapter_sub_policy();
        return chapterSubscribePolicy != null && chapterSubscribePolicy.getCharge_list_up() == 1;
    }

    public static ConfigRespBean.DataBean.ChargeIncentiveConfig getPayIncentiveConfig() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        // Reads the field straight from the DataBean; null without loaded global config.
        return dataBean == null ? null : dataBean.pay_incentive_config;
    }

    public static void setChargeIncentiveLeftGetTimes(int left_get_times) {
        // Writes into the incentive config object that getPayIncentiveConfig returns, so later
        // readers of that object see the new count; nothing is written when it is null.
        ConfigRespBean.DataBean.ChargeIncentiveConfig config = getPayIncentiveConfig();
        if (config != null) {
            config.left_get_times = left_get_times;
        }
    }

    public static boolean isEncourageVideoIncentiveAvailable() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        // All four must hold: positive remaining times overall and today, and a user total charge
        // no higher than the config's total_charge. Example: left 3, today 1, user charge 0 and
        // config charge 100 gives true; today 0 gives false.
        ConfigRespBean.DataBean.EncourageVideoIncentiveConfig encourageVideoIncentiveConfig = null;
        if (dataBean != null) {
            encourageVideoIncentiveConfig = dataBean.encourage_video_incentive_config;
        }
        return encourageVideoIncentiveConfig != null
                && encourageVideoIncentiveConfig.left_get_times > 0
                && encourageVideoIncentiveConfig.today_left_get_times > 0
                && UserUtils.getUser().total_charge <= encourageVideoIncentiveConfig.total_charge;
    }

    /**
     * Updates both counters on the same config object together; nothing happens when the DataBean
     * or the incentive config is missing.
     */
    public static void setEncourageVideoLeftGetTimes(int left_get_times, int today_left_get_times) {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean != null) {
            ConfigRespBean.DataBean.EncourageVideoIncentiveConfig config = dataBean.encourage_video_incentive_config;
            if (config != null) {
                config.left_get_times = left_get_times;
                config.today_left_get_times = today_left_get_times;
            }
        }
    }

    public static boolean isSavePayWayEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean == null) {
            return false;
        } else {
            // Only save_pay_way 1 enables it; missing global config means off.
            if (dataBean.save_pay_way == 1) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean isLuckyPlateValid() {
        LuckyPlateConfigBean config = getLuckyPlateConfig();
        // The bean's isValid decides validity; a null config is invalid.
        return config != null && config.isValid();
    }

    public static LuckyPlateConfigBean getLuckyPlateConfig() {
        return ConfigStore.getObject("0519lucky_plate", LuckyPlateConfigBean.class);
    }

    /**
     * 获取阅读器打开慢配置
     */
    public static ReadOpenSlowBean getReadOpenSlowConfig() {
        ReadOpenSlowBean readErrRetryCount = ConfigStore
                .getObject("0205read_open_slow_show_dialog_conf", ReadOpenSlowBean.class);
        return readErrRetryCount;
    }

    /**
     * 阅读页上传APP退出数据 的配置
     */
    public static boolean isUploadAppExitDataEnabled() {
        // Default 1, so this is on unless the server sends another value.
        int is_enabled = ConfigStore.getInt("210304upload_appexit_readdata", 1);
        return (is_enabled == 1);
    }

    /**
     * 阅读器打开慢配置是否有效
     */
    public static boolean isReadOpenSlowValid() {
        ReadOpenSlowBean config = getReadOpenSlowConfig();
        // Valid only with a positive conf, a non-empty description, both check times positive and
        // the second strictly later. Example: first 3 and second 8 passes; first 5 and second 5
        // fails.
        if (config != null && config.conf > 0
                && config.slow_desc != null && config.slow_desc.length() > 0
                && config.first_check_seconds > 0 && config.second_check_seconds > 0
                && config.second_check_seconds > config.first_check_seconds) {
            return true;
        }

        return false;
    }

    public static ReadErrRebootBean getReadErrRetryRebootConfig() {
        ReadErrRebootBean readErrRetryCount = ConfigStore
                .getObject("0204read_err_retry_reboot_app_conf", ReadErrRebootBean.class);
        return readErrRetryCount;
    }

    public static boolean isGetuiEnabled() {
        int enabled = ConfigStore.getInt("0911getui_config", 0);
        return (enabled == 1);
    }

    public static boolean isAuthorRewardEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean == null) {
            // A missing global config means enabled; a loaded one needs author_reward exactly 1.
            return true;
        }
        return dataBean.getAuthor_reward() == 1;
    }

    public static boolean isPageCancelActivityEnabled() {
        // Default 1: enabled when the server does not send the key.
        return ConfigStore.getInt("1022page_cancel_activity", 1) == 1;
    }

    public static ReadBookRewardVideoNew getRewardVideoConfig() {
        return ConfigStore.getObject("210422reward_video", ReadBookRewardVideoNew.class);
    }

    public static boolean hasRewardVideoConfig() {
        // Presence alone counts; no field of the bean is checked.
        return getRewardVideoConfig() != null;
    }

    public static BackHomeRewardVideoConf getBackHomeRewardVideoConfig() {
        return ConfigStore.getObject("1105back_reward_video", BackHomeRewardVideoConf.class);
    }

    public static BackHomeRewardVideoConf getBackHomeRewardVideoSecondConfig() {
        // Same bean type as getBackHomeRewardVideoConfig but from a separate key, so the two
        // configs are kept apart.
        return ConfigStore.getObject("0114back_reward_video", BackHomeRewardVideoConf.class);
    }

    public static int getBackRewardRemindShowTips() {
        return ConfigStore.getInt("1210back_reward_remind_show_tips", 0);
    }

    /**
     * 按累计充值和vip状态匹配配置项
     */
    public static RewardVideoCancelBean.RewardCancelItem getRewardCancelItem() {
        // Returns the first item, in list order, whose c_type matches the user: 1 for no charge at
        // all, 2 for total charge 1 to 1000 and not VIP, 3 for the same range with VIP expired.
        // Example: charge 500, never VIP, items typed [3, 2] gives the type-2 item; a charge of
        // 1500 matches nothing and gives null.
        RewardVideoCancelBean rewardVideoCancelBean =
                ConfigStore.getObject("0114reward_video_cancel_config", RewardVideoCancelBean.class);
        if (rewardVideoCancelBean == null || rewardVideoCancelBean.items == null
                || rewardVideoCancelBean.items.size() <= 0) {
            return null;
        }
        // Total charge is read once up front; the VIP state is asked of the user object per item.
        int total_charge = UserUtils.getUser().total_charge;
        for (RewardVideoCancelBean.RewardCancelItem item : rewardVideoCancelBean.items) {
            if (item.c_type == 1 && total_charge <= 0) {
                return item;
            }
            if (item.c_type == 2 && total_charge > 0 && total_charge <= 1000
                    && UserUtils.getUser().getIsVip() == VipType.NOT_VIP) {
                return item;
            }
            if (item.c_type == 3 && total_charge > 0 && total_charge <= 1000
                    && UserUtils.getUser().getIsVip() == VipType.VIP_EXPIRED) {
                return item;
            }
        }
        return null;
    }

    public static boolean isTimeRewardButtonEnabled() {
        return ConfigStore.getInt("0707time_reward_button_config", 0) == 1;
    }

    public static boolean isAutoBuyDefaultOpen() {
        int isDefaultOpen = ConfigStore.getInt("auto_buy_default_open", 0);
        return isDefaultOpen == 1;
    }

    public static RewardVideoAdCloseBean getRewardVideoAdCloseConfig() {
        return ConfigStore.getObject("210922videocloseconf",
                RewardVideoAdCloseBean.class);
    }

    public static ReadDownloadAdConfigBean getDownloadBookAfterVideoConfig() {
        return ConfigStore.getObject("210311download_book_after_video", ReadDownloadAdConfigBean.class);
    }

    public static boolean isLahuoRecV2Enabled() {
        int isLahuoRecV2Enabled = ConfigStore.getInt("211215_936_lahuo_rec_v2_1", 0);
        return isLahuoRecV2Enabled == 1;
    }

    public static boolean isLahuoV2Enabled() {
        int isLahuoV2Enabled = ConfigStore.getInt("211222_lahuo_v22", 0);
        return isLahuoV2Enabled == 1;
    }

    public static boolean isFirstChargeDiscountEnabled() {
        int isFirstDiscountEnabled = ConfigStore.getInt("first_charge_discount", 0);
        // Both the server switch and VipUtil's first-charge check must pass.
        return isFirstDiscountEnabled == 1 && VipUtil.isFirstChargeUser();
    }

    public static boolean isTradPlusAdSdkEnabled() {
        int isTradPlusAdSdkEnabled = ConfigStore.getInt("211201_924_tradplus_ad_sdk", 0);
        return isTradPlusAdSdkEnabled == 1;
    }

    public static boolean isSelfFeedAdEnabled() {
        FeedAdConfig feedAdConfig = getSelfFeedAdConfig();
        // Only status 1 enables; a null feed-ad config reads as off.
        return feedAdConfig != null && feedAdConfig.getStatus() == 1;
    }

    public static FeedAdConfig getSelfFeedAdConfig() {
        FeedAdConfig feedAdConfig = ConfigStore.getObject("220112_self_feed_ad", FeedAdConfig.class);
        return feedAdConfig;
    }

    public static int getPayFeedbackChapterNum() {
        PayFeedbackConfigBean config =
                ConfigStore.getObject("210318pay_feedback_info_refresh", PayFeedbackConfigBean.class);

        if (config == null) {
            // A null config gives Integer.MAX_VALUE, the largest int; a present config returns
            // chapter_num as is.
            return Integer.MAX_VALUE;
        }

        return config.chapter_num;
    }

    public static int getReadAdSinglePageStyle() {
        // Style 3 when the key is missing.
        int style = ConfigStore.getInt("1119read_ad_single_page_style", 3);
        return style;
    }

    public static boolean isAccountCancelEnabled() {
        // Default 1: enabled unless the server sends another value.
        return ConfigStore.getInt("0930account_setting_cancel_account", 1) == 1;
    }

    public static int getGrowLevelDayCount() {
        GuidePayReadChapterBean bean =
                ConfigStore.getObject("0114growlevelinfo", GuidePayReadChapterBean.class);
        // -1 when the growlevelinfo config is null; the same key also feeds
        // getGuidePayReadChapterLimitTime.
        return bean != null ? bean.day_count : -1;
    }

    public static int getGuidePayReadChapterLimitTime() {
        GuidePayReadChapterBean bean =
                ConfigStore.getObject("0114growlevelinfo", GuidePayReadChapterBean.class);
        // Both a null config and a stored 0 become 1800 (30 * 60); any other stored value, even
        // negative, is returned as is.
        int limitTime = bean != null ? bean.limit_time : 0;
        return limitTime == 0 ? 30 * 60 : limitTime;
    }

    public static RewardAuthorConfigBean getRewardAuthorConfig() {
        return ConfigStore.getObject("0901reward_style_author_config", RewardAuthorConfigBean.class);
    }

    public static int getRewardAuthorStyle() {
        RewardAuthorConfigBean bean = getRewardAuthorConfig();
        // 0 when the config is null.
        return bean == null ? 0 : bean.style;
    }

    public static List<String> getRewardAuthorTips() {
        RewardAuthorConfigBean bean = getRewardAuthorConfig();
        // Falls back to the string-array resource when the list is null or empty; Arrays.asList
        // wraps it in a fixed-size list, so callers cannot add to it.
        if (bean != null && bean.author_tips != null && bean.author_tips.size() > 0) {
            return bean.author_tips;
        }
        return Arrays.asList(
                WKRApplication.get().getResources().getStringArray(R.array.author_tips));
    }

    public static List<String> getRewardGuideList() {
        RewardAuthorConfigBean bean = getRewardAuthorConfig();
        // Same fallback as getRewardAuthorTips, with the reward_guide array.
        if (bean != null && bean.reward_guide != null && bean.reward_guide.size() > 0) {
            return bean.reward_guide;
        }
        return Arrays.asList(
                WKRApplication.get().getResources().getStringArray(R.array.reward_guide));
    }

    public static List<String> getGiftGuideList() {
        RewardAuthorConfigBean bean = getRewardAuthorConfig();
        // Same fallback as getRewardAuthorTips, with the gift_guide array.
        if (bean != null && bean.gift_guide != null && bean.gift_guide.size() > 0) {
            return bean.gift_guide;
        }
        return Arrays.asList(
                WKRApplication.get().getResources().getStringArray(R.array.gift_guide));
    }

    public static List<String> getLikeGuideList() {
        RewardAuthorConfigBean bean = getRewardAuthorConfig();
        // Same fallback as getRewardAuthorTips, with the lik_guide array.
        if (bean != null && bean.like_guide != null && bean.like_guide.size() > 0) {
            return bean.like_guide;
        }
        return Arrays
                .asList(WKRApplication.get().getResources().getStringArray(R.array.lik_guide));
    }

    public static int getGiftListStyle() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        // 1 without loaded global config.
        return dataBean == null ? 1 : dataBean.getGift_list_style();
    }

    /**
     * 打赏榜单
     */
    public static boolean isRewardRankEnabled() {
        return ConfigStore.getInt("0910reward_rank_config", 0) == 1;
    }

    public static boolean isRewardAuthorEnabled() {
        return ConfigStore.getInt("0825reward_author_config", 0) == 1;
    }

    public static boolean isDefaultEnabled() {
        return true;
    }

    public static boolean isForceEnabled() {
        return false;
    }

    public static boolean isSearchButtonOptimized() {
        return ConfigStore.getInt("210325search_button_optimize", 0) == 1;
    }

    public static boolean isFlagEnabled() {
        // Always true, because isDefaultEnabled is constant true; no config is consulted.
        return isForceEnabled() || isDefaultEnabled();
    }

    public static boolean isCategoryTabV2Enabled() {
        return ConfigStore.getInt("210325category_tab_v2", 0) == 1;
    }

    public static PayToFreeConfigBean getPayToFreeConfig() {
        // Never null: a null config becomes a fresh bean whose guide config has style 0 and the
        // count limit from ReaderSettings.
        PayToFreeConfigBean config =
                ConfigStore.getObject("0721pay_to_free_config", PayToFreeConfigBean.class);
        if (config == null) {
            config = new PayToFreeConfigBean();
            PayToFreeConfigBean.GuideConfig guideConfig = new PayToFreeConfigBean.GuideConfig();
            // guide_config is linked before its fields are set; it is the same object, so the
            // later assignments still reach config.
            config.guide_config = guideConfig;
            guideConfig.style = 0;
            guideConfig.count_limit = ReaderSettings.getInstance().getPayToFreeCountLimit();
        }
        return config;
    }

    public static FriendConfigBean getInviteFriendConfig() {
        return ConfigStore.getObject("0715invitefriendconf", FriendConfigBean.class);
    }

    public static boolean isReadBottomCloseNoReward() {
        int enabled = ConfigStore.getInt("0304read_bottom_close_no_reward", 0);
        return enabled == 1;
    }

    public static boolean isRewardAuthorPackageEnabled() {
        return ConfigStore.getInt("1029reward_author_package", 0) == 1;
    }

    public static int getChapterPayAdSlotId() {
        ChapterPayAdConfigBean config = getChapterPayAdConfig();
        // 999999 when the config is null; otherwise slot_id as stored.
        return config == null ? 999999 : config.slot_id;
    }

    public static ChapterPayAdConfigBean getChapterPayAdConfig() {
        return ConfigStore.getObject("0804chapter_pay_ad_config", ChapterPayAdConfigBean.class);
    }

    public static int getAudioAdSeconds() {
        // Reads ad_seconds from the bean of getAudioBookAdConfig; getAudioBookAdFlag reports
        // whether that bean is present.
        return getAudioBookAdConfig().getAd_seconds();
    }

    public static boolean isAdCanAudio() {
        // Any non-zero value counts as true, not only 1.
        return getAudioBookAdConfig().getIs_ad_can_audio() != 0;
    }

    public static boolean isBackAdReadEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        return dataBean != null && dataBean.getBack_ad_read() == 1;
    }

    public static ConfigRespBean.QuitAppDialogTypeConf getQuitAppDialogTypeConfig() {
        // Also read by isQuitDialogDisabled, which decides on show_max_count.
        return ConfigStore.getObject("0225charpter_end_video", ConfigRespBean.QuitAppDialogTypeConf.class);
    }

    @NonNull
    public static ChapterPreloadConfigBean getChapterPreloadConfig(boolean readNearPayPage) {
        // Never null: a null config becomes a default bean, and check(readNearPayPage) runs on
        // whichever bean is returned, so callers always get a checked result.
        ChapterPreloadConfigBean config =
                ConfigStore.getObject("0428chapter_preload_config", ChapterPreloadConfigBean.class);
        if (config == null) {
            config = new ChapterPreloadConfigBean();
        }
        config.check(readNearPayPage);
        return config;
    }

    public static int getBookEndRecommendStyle() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        // 0 without loaded global config.
        return dataBean != null ? dataBean.getBookend_recommend_style() : 0;
    }

    public static boolean isReadDetailOpenMenuEnabled() {
        return ConfigStore.getInt("0114read_detail_open_menu", 0) == 1;
    }

    public static boolean isLevelRecBookEnabled() {
        return ConfigStore.getInt("level_rec_book", 0) == 1;
    }

    public static boolean isLevelTaskRedDotEnabled() {
        return ConfigStore.getInt("level_task_red_dot", 0) == 1;
    }

    public static EnjoyReadByVipConfigBean getEnjoyReadByVipConfig() {
        EnjoyReadByVipConfigBean bean =
                ConfigStore.getObject("0818enjoy_read_by_vip_config", EnjoyReadByVipConfigBean.class);
        return bean;
    }

    public static boolean isEarnOnlineTabStyleOne() {
        EarnOnlineTabConfigBean bean =
                ConfigStore.getObject("0714earn_online_tab_config", EarnOnlineTabConfigBean.class);
        // style must be 1; a null config gives false.
        return bean != null && bean.style == 1;
    }

    public static String getEarnOnlineTabImageUrl() {
        EarnOnlineTabConfigBean bean =
                ConfigStore.getObject("0714earn_online_tab_config", EarnOnlineTabConfigBean.class);
        // Empty string when the config is null.
        return bean == null ? "" : bean.image_url;
    }

    public static GuidePayPageBean.GuidePageItem getGuidePayPageItem() {
        GuidePayPageBean guidePayPageBean = ConfigStore
                .getObject("0114guide_pay_page_config", GuidePayPageBean.class);
        // The VIP-open check runs first, so without it no item is picked; items are then matched
        // as in getRewardCancelItem, first match in list order by c_type against total charge and
        // VIP state.
        if (!UserUtils
                .getUser()
                .isVipOpen()
                || guidePayPageBean == null
                || guidePayPageBean.items == null
                || guidePayPageBean.items.size() <= 0) {
            return null;
        }
        int total_charge = UserUtils
                .getUser()
                .total_charge;
        for (GuidePayPageBean.GuidePageItem item : guidePayPageBean.items) {
            if (item.c_type == 1
                    && total_charge <= 0) {
                return item;
            }
            if (item.c_type == 2
                    && total_charge > 0
                    && total_charge <= 1000
                    && UserUtils
                        .getUser()
                        .getIsVip()
                    == VipType.NOT_VIP) {
                return item;
            }
            if (item.c_type == 3
                    && total_charge > 0
                    && total_charge <= 1000
                    && UserUtils
                        .getUser()
                        .getIsVip()
                    == VipType.VIP_EXPIRED) {
                return item;
            }
        }

        return null;
    }

    public static GuidePayTipsBean.GuideTipItem getGuidePayTipItem() {
        GuidePayTipsBean guidePayTipsBean = getGuidePayTipsConfig();
        // Same rules as getGuidePayPageItem, applied to the guide-tip config.
        if (!UserUtils
                .getUser()
                .isVipOpen()
                || guidePayTipsBean == null
                || guidePayTipsBean.items == null
                || guidePayTipsBean.items.size() <= 0) {
            return null;
        }
        int total_charge = UserUtils
                .getUser()
                .total_charge;
        for (GuidePayTipsBean.GuideTipItem item : guidePayTipsBean.items) {
            if (item.c_type == 1
                    && total_charge <= 0) {
                return item;
            }
            if (item.c_type == 2
                    && total_charge > 0
                    && total_charge <= 1000
                    && UserUtils
                        .getUser()
                        .getIsVip()
                    == VipType.NOT_VIP) {
                return item;
            }
            if (item.c_type == 3
                    && total_charge > 0
                    && total_charge <= 1000
                    && UserUtils
                        .getUser()
                        .getIsVip()
                    == VipType.VIP_EXPIRED) {
                return item;
            }
        }

        return null;
    }

    public static GuidePayTipsBean getGuidePayTipsConfig() {
        return ConfigStore.getObject("0114guide_pay_tip_config", GuidePayTipsBean.class);
    }

    public static boolean isGuidePayTipDialogEnabled() {
        // Default 1: shown unless the server sends another value.
        int value = ConfigStore.getInt("0114guide_pay_tip_dialog_config", 1);
        return value == 1;
    }

    public static int getHighTotalCharge() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        // 100000 when the global config or its total-charge block is missing, and also when the
        // stored high_total_charge is 0 or negative.
        if (dataBean != null && dataBean.getTotal_charge_conf() != null
                && dataBean.getTotal_charge_conf().getHigh_total_charge() > 0) {
            return dataBean.getTotal_charge_conf().getHigh_total_charge();
        }
        return 100000;
    }

    public static BenefitActivityConfigBean getBenefitActivityConfig() {
        return ConfigStore.getObject("1226benefit_activity_config", BenefitActivityConfigBean.class);
    }

    public static List<BatchSubscribeDiscountBean> getBatchSubscribeDiscountList() {
        // The parsed list is cached in ConfigStore.batchSubscribeDiscountList; while that field is
        // non-null every call returns it without reading the JSON again.
        if (ConfigStore.batchSubscribeDiscountList != null) {
            return ConfigStore.batchSubscribeDiscountList;
        }
        List<BatchSubscribeDiscountBean> list = new ArrayList<>();
        JSONArray array = ConfigStore.getJSONArray("batch_sub_dc");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each entry is parsed on its own, so a bad element is printed and skipped while
                // the rest are kept.
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    list.add(new BatchSubscribeDiscountBean(jsonObject));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        // Even an empty list is cached, so a missing batch_sub_dc array is not looked up again
        // while the field stays set.
        ConfigStore.batchSubscribeDiscountList = list;
        return ConfigStore.batchSubscribeDiscountList;
    }

    public static int getBatchSubscribeDiscountState() {
        List<BatchSubscribeDiscountBean> list = getBatchSubscribeDiscountList();
        // 1 when at least one discount entry was parsed, else 0.
        if (list != null && !list.isEmpty()) {
            return 1;
        }
        return 0;
    }

    public static int getBatchSubscribeMinDiscount() {
        List<BatchSubscribeDiscountBean> list = getBatchSubscribeDiscountList();
        // Starts at 100 and keeps the smallest discount seen; an empty list returns 100. Example:
        // discounts 90 and 85 give 85; a single 120 still gives 100, since only lower values
        // replace the start.
        int minDiscount = 100;
        if (list != null && !list.isEmpty()) {
            for (BatchSubscribeDiscountBean bean : list) {
                int discount = bean.discount;
                if (discount < minDiscount) {
                    minDiscount = discount;
                }
            }
        }
        return minDiscount;
    }

    public static long getLikeUpdateFrequencyMillis() {
        RewardAuthorConfigBean bean = getRewardAuthorConfig();
        // One day in milliseconds (86,400,000) when the reward-author config is null; otherwise
        // the stored seconds times 1000, so 3600 becomes 3,600,000 and a stored 0 gives 0.
        long frequency = 24 * 60 * 60 * 1000;
        if (bean == null) {
            return frequency;
        }
        frequency = bean.like_update_frequency * 1000;
        return frequency;
    }

    public static int getNewUserLimitChapterCount() {
        LimitReadChapterCountBean bean =
                ConfigStore.getObject("210312push_newuser_day", LimitReadChapterCountBean.class);
        // 0 when the config is null.
        return bean == null ? 0 : bean.chapter_num;
    }

    public static boolean isSearchBookStoreEnabled() {
        return ConfigStore.getInt("0130search_book_store_config", 0) == 1;
    }

    public static SignInVideoConfig getSignInVideoConfig() {
        return ConfigStore.getObject("signin_video_get_point_config", SignInVideoConfig.class);
    }

    public static boolean isReleaseReadResEnabled() {
        return ConfigStore.getInt("0901opt_release_readres_config", 0) == 1;
    }

    public static boolean isCategoryTabOptimized() {
        return ConfigStore.getInt("211222category_tab_optimize", 0) == 1;
    }

    public static int getSignInVideoSlotId() {
        SignInVideoConfig config = getSignInVideoConfig();
        // -1 when the config is null, which isSignInVideoReady treats as not ready.
        return config == null ? -1 : config.slot_id;
    }

    public static int getSignInVideoGetPoint() {
        SignInVideoConfig config = getSignInVideoConfig();
        return config == null ? 0 : config.get_point;
    }

    public static String getSignInVideoPageTipsEx() {
        SignInVideoConfig config = getSignInVideoConfig();
        // Empty string when the config is null.
        return config == null ? "" : config.video_page_tips_ex;
    }

    public static boolean isSignInVideoReady() {
        // Both must be positive: a null config gives point 0 and slot -1, so false.
        int point = getSignInVideoGetPoint();
        int id = getSignInVideoSlotId();
        return point > 0 && id > 0;
    }

    public static long getSplashShowTimeout() {
        // 0 when the key is missing.
        return ConfigStore.getLong("1030splash_show_timeout", 0L);
    }

    public static FreeAudioBookAdConf getFreeAudioBookAdConf() {
        return ConfigStore.getObject("210325audio_book_ad", FreeAudioBookAdConf.class);
    }

    public static int getFreeAudioBookRewardVideoTimes() {
        FreeAudioBookAdConf conf = getFreeAudioBookAdConf();
        // 0 when the config is null.
        return conf == null ? 0 : conf.getReward_video_times();
    }

    public static boolean isChapterSubscribeHideBottom() {
        return ConfigStore.getInt("chapter_subscribe_hide_bottom_config", 0) == 1;
    }

    public static boolean isNotificationConfigEnabled() {
        // The key contains colons and is passed to ConfigStore unchanged.
        return ConfigStore.getInt("211110:910:911:notification", 0) == 1;
    }

    public static boolean isReadHistoryEnabled() {
        return ConfigStore.getInt("211110:916:917:readhistory", 0) == 1;
    }

    public static boolean isTokenBackEnabled() {
        return ConfigStore.getInt("token_back_config", 0) == 1;
    }

    public static boolean isReadPacketRainEnabled() {
        return ConfigStore.getInt("read_packet_rain", 0) == 1;
    }

    public static ColorConf getAdStyleExitRewardDialog() {
        // The four ad-style getters read ColorConf beans from separate keys and do no null
        // handling of their own.
        return ConfigStore.getObject("1231_ad_style_exit_reward_dialog", ColorConf.class);
    }

    public static ColorConf getAdStyleRewardVideo() {
        return ConfigStore.getObject("1231_ad_style_reward_video", ColorConf.class);
    }

    public static ColorConf getAdStylePageAd() {
        return ConfigStore.getObject("1231_ad_style_page_ad", ColorConf.class);
    }

    public static ColorConf getAdStyleAppInfoDialog() {
        return ConfigStore.getObject("1231_ad_style_app_info_dialog", ColorConf.class);
    }

    public static boolean isUnlockDialogCacheFixEnabled() {
        return ConfigStore.getInt("0819unlock_dialog_cache_fix", 0) == 1;
    }

    public static boolean isSingleSubscribeGuideEnabled() {
        return ConfigStore.getInt("single_subscribe_guide_conf", 0) == 1;
    }

    public static boolean isChapterEndRecommendEnabled() {
        ChapterEndRecommendConfV3 recConf = ConfigStore.getObject("210408chapter_end_recommend_v3",
                ChapterEndRecommendConfV3.class);
        // Status 1 is on; a null config is off.
        if (recConf == null) {
            return false;
        }
        return recConf.getStatus() == 1;
    }

    public static boolean isReaderRewardVideoLiveEnabled() {
        // Default 1: enabled unless the server sends another value.
        return ConfigStore.getInt("1105reader_reward_video_live_enable", 1) == 1;
    }

    public static String getFloatLoginText() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean == null) {
            return null;
        }
        // Null without loaded global config.
        return dataBean.getFloat_login_txt();
    }

    public static String getReadPageBottomTips() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        // Null when the data or its reward-video conf is missing.
        if (dataBean != null && dataBean.getReward_video_conf() != null) {
            return dataBean.getReward_video_conf().getRead_page_bottom_tips();
        }
        return null;
    }

    public static ChapterEndYZZConf getChapterEndYzzConfig() {
        // The 210604 key is tried first; only a null result there leads to the 210813 key, and
        // each attempt is logged under the yzz_conf tag.
        ChapterEndYZZConf yzzConf = ConfigStore
                .getObject("210604chapter_end_yzz", ChapterEndYZZConf.class);
        LogUtil.d("yzz_conf", "getYZZConf 1 yzzConf = " + (yzzConf != null ? yzzConf.toString() : "null"));
        if (yzzConf == null) {
            yzzConf = ConfigStore
                    .getObject("210813chapter_end_yzz", ChapterEndYZZConf.class);
            LogUtil.d("yzz_conf", "getYZZConf 2 yzzConf = " + (yzzConf != null ? yzzConf.toString() : "null"));
        }
        return yzzConf;
    }

    public static ChapterFirstYZZConf getChapterFirstYzzConfig() {
        return ConfigStore
                .getObject("210930yzzchapterreq", ChapterFirstYZZConf.class);
    }

    public static boolean isBookInEnabled() {
        // Reads the config only while the flag is -1, and stores the flag only when book_in is 1;
        // an off value is therefore looked up again on every call, while an on value is answered
        // from the field from then on.
        if (bookInFlag == -1) {
            BookEndConf conf = ConfigStore.getObject("211222_book_end", BookEndConf.class);
            if (conf != null && conf.book_in == 1) {
                bookInFlag = conf.book_in;
                return true;
            }
        } else {
            return bookInFlag == 1;
        }
        return false;
    }

    public static boolean isBookEndEnabled() {
        // Same caching as isBookInEnabled, on the book_end field of the same key.
        if (bookEndFlag == -1) {
            BookEndConf conf = ConfigStore.getObject("211222_book_end", BookEndConf.class);
            if (conf != null && conf.book_end == 1) {
                bookEndFlag = conf.book_end;
                return true;
            }
        } else {
            return bookEndFlag == 1;
        }
        return false;
    }

    public static boolean isBookmallSearchHotwordEnabled() {
        // isForceEnabled is constant false, so the result rests on the key alone.
        return (isForceEnabled() || ConfigStore.getInt("220112_bookmall_search_hotword", 0) == 1);
    }

    public static boolean isReadBottomAdBgEnabled() {
        return ConfigStore.getInt("1114read_bottom_ad_bg", 0) == 1;
    }

    public static ReadAdLowValueBean getReadAdLowValueConfig() {
        return ConfigStore.getObject("0121read_ad_low_value_config", ReadAdLowValueBean.class);
    }

    public static boolean isBatchSubscribeSeekEnabled() {
        return ConfigStore.getInt("batch_subscribe_seek_config", 0) == 1;
    }

    public static boolean isAppFeatureEnabled() {
        // Answered by ReaderSettings, not by ConfigStore.
        return ReaderSettings.getInstance().isAppFeatureEnabled();
    }

    public static int getBatchSubscribeVipBookShowNum() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean != null && dataBean.getBatch_subscribe_vip_dialog_conf() != null) {
            // 0 when the data or its dialog conf is missing.
            return dataBean.getBatch_subscribe_vip_dialog_conf().getVip_book_show_num();
        }
        return 0;
    }

    public static String getBatchSubscribeVipBookSlogan() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean != null && dataBean.getBatch_subscribe_vip_dialog_conf() != null) {
            return dataBean.getBatch_subscribe_vip_dialog_conf().getVip_book_slogan();
        }
        return null;
    }

    public static boolean isBookTagV2Enabled() {
        return ConfigStore.getInt("210513book_tag_v2", 0) == 1;
    }

    public static boolean isSingleSubscribeDirectBuy() {
        boolean is_direct_buy = false;
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfigData();
        if (dataBean != null) {
            ConfigRespBean.VipSloganInfo vipSloganInfo = dataBean.getVip_slogan_info();
            if (vipSloganInfo != null) {
                // Only a config value of 1 sets it; any missing level leaves false.
                is_direct_buy = vipSloganInfo.getSingle_subscribe_direct_buy_config() == 1;
            }
        }
        return is_direct_buy;

    }

    public static AudioBookAdConf getAudioBookAdConfig() {
        return ConfigStore.getObject("211208audio_ad_conf", AudioBookAdConf.class);
    }

    public static int getAudioBookAdFlag() {
        AudioBookAdConf conf = getAudioBookAdConfig();
        // 1 when the audio ad bean is present, 0 when null; its content is not checked.
        return conf == null ? 0 : 1;
    }

    public static boolean isReadAdLiveInsertEnabled() {
        return ConfigStore.getInt("0121read_ad_live_insert", 0) == 1;
    }

    public static VipTextLinkConfigBean getVipTextLinkConfig() {
        // Same vip_text key as the raw-JSON text getters, here mapped onto a bean.
        return ConfigStore.getObject("vip_text", VipTextLinkConfigBean.class);
    }

    @NonNull
    public static Bitmap.Config getReadBitmapConfig() {
        // Only the exact string ARGB_8888 picks that format; the default and any other value,
        // including lower case, give RGB_565.
        if ("ARGB_8888".equals(ConfigStore.getString("read_bitmap_config", "RGB_565"))) {
            return Bitmap.Config.ARGB_8888;
        }
        return Bitmap.Config.RGB_565;
    }

    public static boolean isShengPayEnabled() {
        // Both keys must be 1; either one alone leaves it off.
        return ConfigStore.getInt("0519shengpay", 0) == 1
                && ConfigStore.getInt("0616shengpaysettinghide", 0) == 1;
    }

    public static boolean isReadPageChapterProgressEnabled() {
        return ConfigStore.getInt("0910readpage_chapter_progress_config", 0) == 1;
    }

    public static boolean isReadCancelPayTipEnabled() {
        return ConfigStore.getInt("1015readcancelpaytip", 0) == 1;
    }

    public static RescueNewUserBean getRescueNewUserConfig() {
        RescueNewUserBean config =
                ConfigStore.getObject("210304rescue_new_user", RescueNewUserBean.class);
        return config;
    }

    public static QuitReaderRecommendConfig getQuitReaderRecommendConfig() {
        QuitReaderRecommendConfig config =
                ConfigStore.getObject("211208:quit_read_rec", QuitReaderRecommendConfig.class);
        return config;
    }

    public static int getVideoRewardLimit() {
        // 500 when the key is missing.
        return ConfigStore.getInt("1029video", 500);
    }

    public static PayRewardConf getPayRewardConfig() {
        return ConfigStore.getObject("1119payrewardconfig", PayRewardConf.class);
    }

    /** True when the server config sends charges to the new charge page (NewChargeActivity). */
    public static boolean isNewChargeEnabled() {
        return ConfigStore.getInt("new_charge_page", 0) == 1;
    }

    /** Whether the pay panels ask the user to tick the pay privacy terms before paying. */
    public static boolean isPrivacyCheckEnabled() {
        return ConfigStore.getInt("pay_privacy_check", 0) == 1;
    }

    /** The tip of the batch subscribe panel offering the trial VIP. */
    public static String getExperienceVipTips() {
        JSONObject object = ConfigStore.getJSONObject("vip_text");
        return object == null ? null : object.optString("experience_vip_text", null);
    }

    /** Whether the pay panels show the "first charge doubled" hint. */
    public static boolean isChargeGetDoubleEnabled() {
        return ConfigStore.getInt("charge_get_double_switch", 0) == 1;
    }

    /** Whether the batch subscribe panel starts on the price option the user chose last time. */
    public static boolean isRememberGradientEnabled() {
        return ConfigStore.getInt("remember_subscribe_gradient", 0) == 1;
    }

    /** Reads the audio ad config afresh from the stored server config. */
    public static void refreshAudioAdConfig() {
        // Calls ConfigStore.reload with no key, so the reload is not narrowed to the audio ad
        // config.
        ConfigStore.reload();
    }

    /** How many times at most a VIP member is asked before buying a book VIPs read free (0 never). */
    public static int getSubscribeGuideLimit() {
        // 0 when the key is missing.
        return ConfigStore.getInt("subscribe_guide_limit", 0);
    }

    /** Whether the chapter list buys several chapters at once (multi-chapter subscribe). */
    public static boolean isBatchSubscribeEnabled() {
        return ConfigStore.getInt("batch_subscribe_switch", 0) == 1;
    }

    /** Whether vouchers can be used to buy whole books. */
    public static boolean isVoucherEnabled() {
        return ConfigStore.getInt("voucher_switch", 0) == 1;
    }

    /**
     * True when the quit dialog (shown when leaving the end-of-book page) is switched off by the
     * server, or there is no config for it.
     */
    public static boolean isQuitDialogDisabled() {
        ConfigRespBean.QuitAppDialogTypeConf config = getQuitAppDialogTypeConfig();
        // A null config and a show_max_count of 0 or below both count as disabled.
        return config == null || config.getShow_max_count() <= 0;
    }


    /** The tip beside the download button of a book's detail page about buying several chapters. */
    public static String getBatchSubscribeTips() {
        // Empty string, not null, when the key is missing.
        return ConfigStore.getString("batch_subscribe_tips", "");
    }

    /** The text of the bubble inviting a signed-out user to sign in; empty for none. */
    public static String getLoginTips() {
        return ConfigStore.getString("login_tips", "");
    }

    /**
     * The slogan about the VIP discount on a book's detail page for the book's VIP kind (in_app),
     * with [discount] and [amount] to fill in; null when none is set.
     */
    public static String getVipDiscountSlogan(int inApp) {
        JSONObject slogans = ConfigStore.getJSONObject("vip_discount_slogan");
        // The inApp number becomes the JSON key as its decimal string, so inApp 2 reads key "2"; a
        // missing object or key gives null.
        return slogans == null ? null : slogans.optString(String.valueOf(inApp), null);
    }

    /** Whether reading on a book's detail page counts in the reading history only once scrolled into. */
    public static boolean isReadRecordByScroll() {
        return ConfigStore.getInt("read_record_by_scroll", 0) == 1;
    }

    /** Whether sharing is hidden everywhere. */
    public static boolean isShareHidden() {
        return ConfigStore.getInt("share_hidden", 0) == 1;
    }

    /** Whether chapters are bought through the chapter subscribe page (SubscribeApi). */
    public static boolean isSubscribeApiEnabled() {
        return ConfigStore.getInt("subscribe_api_switch", 0) == 1;
    }

    /** Whether a book's detail page asks for the phone-state permission (for its read history). */
    public static boolean isPhoneStateRequestOnDetail() {
        return ConfigStore.getInt("phone_state_on_book_detail", 0) == 1;
    }

    /** Whether the reader's floating add-to-shelf button sits lower on the page. */
    public static boolean needLowerAddShelfButton() {
        return ConfigStore.getInt("read_add_shelf_lower", 0) == 1;
    }

    /** Whether the server turned payment off for this app. */
    public static boolean isPayDisabled() {
        return ConfigStore.getInt("pay_disabled", 0) == 1;
    }

    /** Whether this build is the free-WiFi app's reader (app_host_type 1 in the config). */
    public static boolean isWifiFreeApp() {
        // Shares app_host_type with isWannengApp, so for any one value at most one of the two is
        // true; the default 0 makes both false.
        return ConfigStore.getInt("app_host_type", 0) == 1;
    }

    /** Whether this build is the Wanneng app's reader (app_host_type 2 in the config). */
    public static boolean isWannengApp() {
        return ConfigStore.getInt("app_host_type", 0) == 2;
    }

    /** How many times the shelf's VIP guide may show, as the server configures it. */
    public static int getVipGuideMaxCount() {
        // 0 when the key is missing.
        return ConfigStore.getInt("vip_guide_max_count", 0);
    }
}
