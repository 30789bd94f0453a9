/*
 * Persists the reader app's preferences through one PreferenceStore, held by a lazily created
 * singleton. Most members are typed getters and setters that pair a string key with a default, and
 * the default applies while the key is absent. Some values are kept as JSON: serialised beans, or
 * lists of book ids wrapped in a response bean, read back with fallbacks to empty or built-in
 * defaults. Several display setters also pass the new value to ChargeManager, and getPageMode and
 * getFontSize repair or migrate what they read and write the corrected value back. Day-based
 * counters compare the calendar day of a new show time with the last stored one to decide whether
 * to count on or start over.
 */
package com.zennora.reader.config;

import android.support.annotation.ColorInt;
import android.text.TextUtils;

import com.novel.reader.lian.R;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audioreader.model.AudioBookSpeedBean;
import com.zennora.reader.json.AccountJsonConverter;
import com.zennora.reader.mvp.model.PreLoadChapterModel;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeValueTypeResBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.FreeReadPopResponBean;
import com.zennora.reader.mvp.model.RespBean.HandleAutoBuyResponBean;
import com.zennora.reader.mvp.presenter.ChargeManager;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.BrightnessUtil;
import com.zennora.reader.util.DateUtil2;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.channelutils.ChannelUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读器设置封装
 */
public class ReaderSettings {


    /**
     * Keys that outside callers may use directly. KEY_PAGE_MODE_V1 is read only by getPageMode's
     * migration of older data. setPageMode writes the same text as KEY_PAGE_MODE_V2 as a literal,
     * so the two must stay equal. Key strings are what is saved on the device, so changing any key
     * here drops the value already stored under it.
     */
    public static final String KEY_PAGE_MODE_V2 = "page_mode_v2";
    public static final String KEY_PAGE_MODE_V1 = "page_mode";
    public static final String KEY_BRIGHTNESS = "brightness";
    public static final String KEY_FULL_SCREEN_READ = "full_screen_read";
    public static final String KEY_SC_UPCLOSE = "sc_up_close";
    public static final String KEY_LINE_SPACE_INDEX = "line_space_index";
    public static final String KEY_PAGE_MARGIN_INDEX = "page_margin_index";

    /**
     * Passed to ChannelUtils as its default by both getChannel and getChannelName, and used by
     * getChannel again when the lookup still returns empty text.
     */
    public static final String DEFAULT_CHANNEL = "g_NSlenovoLian"; //默认渠道号

    /**
     * Backing store for every value in this class except getDownloadListStyle. It is created once
     * in the private constructor, and its third argument is the group name that clearConfig
     * clears.
     */
    private PreferenceStore store;

    /**
     * The single shared instance, built on the first getInstance call and reused afterwards.
     */
    private static ReaderSettings instance;

    /**
     * Process-wide cache for getChannel. Empty text means the channel has not been resolved yet,
     * so the next call asks ChannelUtils again.
     */
    private static String channel = "";

    /**
     * Private so that the only way to get an instance is getInstance, which keeps every caller on
     * the same store object.
     */
    private ReaderSettings() {
        super();
        store = new PreferenceStore("setting.json", false, "config");
    }

    /**
     * Checks for null once without the lock and again inside it. Two threads racing on first use
     * therefore build only one ReaderSettings, and later calls skip the lock entirely.
     */
    public static ReaderSettings getInstance() {
        if (instance == null) {
            synchronized (ReaderSettings.class) {
                if (instance == null) {
                    instance = new ReaderSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Resolves the channel once per process and keeps it in the static field, not in the store. If
     * ChannelUtils returns empty text despite being given the default, DEFAULT_CHANNEL is
     * assigned, so the result is never empty.
     */
    public static String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = ChannelUtils.getChannel(WKRApplication.getInstance(), DEFAULT_CHANNEL);
            if (TextUtils.isEmpty(channel)) {
                channel = DEFAULT_CHANNEL;
            }
        }
        return channel;
    }

    /**
     * Unlike getChannel, this caches the channel in the store, so it survives restarts. If
     * ChannelUtils returns empty text, that empty text is written, and the next call sees it as
     * empty and looks the channel up again.
     */
    public String getChannelName() {
        String channelName = store.getString("channel_name", "");
        if (TextUtils.isEmpty(channelName)) {
            channelName = ChannelUtils.getChannel(WKRApplication.getInstance(), DEFAULT_CHANNEL);
            store.putString("channel_name", channelName);
        }
        return channelName;
    }

    /**
     * The caller replaces the whole count; nothing here increments it. The getter reads 0 until
     * the first write.
     */
    public void setUserReadChapterCount(int readChapterCount) {
        store.putInt("key_user_read_chapter_count", readChapterCount);
    }

    public int getUserReadChapterCount() {
        return store.getInt("key_user_read_chapter_count", 0);
    }

    /**
     * Show counters for the free-read guide pop and push. Callers read, change and write them back
     * themselves, and each starts at 0.
     */
    public int getGuideFreeReadPopShowTimes() {
        return store.getInt("key_guide_free_read_pop_show_times", 0);
    }

    public void setGuideFreeReadPopShowTimes(int times) {
        store.putInt("key_guide_free_read_pop_show_times", times);
    }

    public boolean isGuideFreeReadOptionHasClick() {
        return store.getBoolean("key_guide_free_read_option_has_click", false);
    }

    public void setSexChosen(boolean chosen) {
        store.putBoolean("key_sex_chosen", chosen);
    }

    public void setGuideFreeReadOptionHasClick(boolean isClick) {
        store.putBoolean("key_guide_free_read_option_has_click", isClick);
    }

    public int getGuideFreeReadPushShowTimes() {
        return store.getInt("key_guide_free_read_push_show_times", 0);
    }

    public void setGuideFreeReadPushShowTimes(int times) {
        store.putInt("key_guide_free_read_push_show_times", times);
    }

    /**
     * Read as 0 until a time is stored.
     */
    public long getReadBookAdSingleTime() {
        return store.getLong("key_read_book_ad_single_time", 0l);
    }

    public void setReadBookAdSingleTime(long time) {
        store.putLong("key_read_book_ad_single_time", time);
    }

    public String getFreeTimeEndReminderUrl() {
        return store.getString("key_free_time_end_reminder_url", "");
    }

    public void setFreeTimeEndReminderUrl(String url) {
        store.putString("key_free_time_end_reminder_url", url);
    }

    /** Where the Wi-Fi key app is downloaded from; "" until the server sends it. */
    public String getWifiKeyDownloadUrl() {
        return store.getString("key_wifi_key_download_url", "");
    }

    public String getFreeWifiUrl() {
        return store.getString("key_free_wifi_url", "");
    }

    public void setFreeWifiUrl(String url) {
        store.putString("key_free_wifi_url", url);
    }

    /**
     * The key text is kept exactly as written, because any other spelling would read a different,
     * empty entry and lose the stored status.
     */
    public int getFreeWifiStatus() {
        return store.getInt("key_free_wifi_statius", 0);
    }

    public void setFreeWifiStatus(int statius) {
        store.putInt("key_free_wifi_statius", statius);
    }

    public boolean isFreeWifiRedDot() {
        return store.getBoolean("key_free_wifi_red_dot", false);
    }

    public void setFreeWifiRedDot(boolean isRedDot) {
        store.putBoolean("key_free_wifi_red_dot", isRedDot);
    }

    public boolean isSigninTopGuideShow() {
        return store.getBoolean("key_signin_top_guide_show", false);
    }

    public void setSigninLogoUrl(String url) {
        store.putString("key_signin_logo_url", url);
    }

    public String getSigninLogoUrl() {
        return store.getString("key_signin_logo_url", "");
    }

    public void setSigninStatus(int status) {
        store.putInt("key_signin_status", status);
    }

    /**
     * Reads 1, not 0, until the sign-in status is stored.
     */
    public int getSigninStatus() {
        return store.getInt("key_signin_status", 1);
    }

    public void setAddNoticeConfigStatus(int status) {
        store.putInt("key_add_notice_config_status", status);
    }

    public void setAddNoticeConfigChapterN(int chapterN) {
        store.putInt("key_add_notice_config_chapter_n", chapterN);
    }

    public void setAddNoticeConfigChapterTime(int chapterN) {
        store.putInt("key_add_notice_config_chapter_time", chapterN);
    }

    /**
     * Plain int switches from server config. Each reads 0 until a value is stored, so a feature
     * guarded by them starts off.
     */
    public void setAdDownloaderConf(int conf) {
        store.putInt("key_ad_downloader_conf", conf);
    }

    public int getAdDownloaderConf() {
        return store.getInt("key_ad_downloader_conf", 0);
    }

    public void setBookshelfRecReadConf(int conf) {
        store.putInt("key_bookshelf_rec_read_conf", conf);
    }

    public int getBookshelfRecReadConf() {
        return store.getInt("key_bookshelf_rec_read_conf", 0);
    }


    public void setSwitchFreeReadPopTimes(int times) {
        store.putInt("key_switch_free_read_pop_times", times);
    }

    public int getSwitchFreeReadPopTimes() {
        return store.getInt("key_switch_free_read_pop_times", 0);
    }

    public void setSwitchForceAutoBuyOpen(int open) {
        store.putInt("key_switch_force_auto_buy_open", open);
    }

    public int getSwitchForceAutoBuyOpen() {
        return store.getInt("key_switch_force_auto_buy_open", 0);
    }

    public void setBatchSubscribeGradient(int gradient) {
        store.putInt("batch_subscribe_gradient", gradient);
    }

    public int getBatchSubscribeGradient() {
        return store.getInt("batch_subscribe_gradient", 0);
    }

    public boolean isProtectEyeMode() {
        return store.getBoolean("protect_eye_mode", false);
    }

    /**
     * Writes first and then tells ChargeManager the new state as 1 or 0, so the store already
     * holds the new value when ChargeManager is called. Most other display setters in this class
     * follow the same order.
     */
    public void setProtectEyeMode(boolean protectEyeMode) {
        store.putBoolean("protect_eye_mode", protectEyeMode);
        ChargeManager.getInstance().onProtectEyeModeChanged(protectEyeMode ? 1 : 0);
    }

    public void setProtectEyeValue(int value) {
        store.putInt("key_protect_eye_value", value);
    }

    /**
     * Defaults to 30 while no protect-eye value is stored.
     */
    public int getProtectEyeValue() {
        return store.getInt("key_protect_eye_value", 30);
    }

    public void setVipRemindShowPeriodDate(long date) {
        store.putLong("key_vip_remind_show_period_date", date);
    }

    public long getVipRemindShowPeriodDate() {
        return store.getLong("key_vip_remind_show_period_date", 0);
    }

    /**
     * Uses contains rather than the value, so a stored 0 still counts as set. Only
     * clearVipRemindShowPeriodDate or clearAutoBuyAndVipRemind make it unset again.
     */
    public boolean isVipRemindShowPeriodDateSet() {
        return store.contains("key_vip_remind_show_period_date");
    }

    public void clearVipRemindShowPeriodDate() {
        store.remove("key_vip_remind_show_period_date");
    }

    public void setVipRemindWaitPeriodDate(long date) {
        store.putLong("key_vip_remind_wait_period_date", date);
    }

    public long getVipRemindWaitPeriodDate() {
        return store.getLong("key_vip_remind_wait_period_date", 0);
    }

    /**
     * Same contains test as the show period, so a stored 0 still counts as set here too.
     */
    public boolean isVipRemindWaitPeriodDateSet() {
        return store.contains("key_vip_remind_wait_period_date");
    }

    public void clearVipRemindWaitPeriodDate() {
        store.remove("key_vip_remind_wait_period_date");
    }

    /**
     * Writes empty text to both handled-auto-buy lists; their readers return a new empty list
     * whenever the converter gives no bean or no data. It also removes every VIP remind counter,
     * timestamp and period key, both plain and v2, so all of them fall back to their defaults and
     * the period checks report unset.
     */
    public void clearAutoBuyAndVipRemind() {
        store.putString("key_has_handle_auto_buy", "");
        store.putString("key_has_handle_auto_buy_by_user", "");
        store.remove("key_vip_remind_dialog_show_times");
        store.remove("key_vip_remind_dialog_show_times_v2");
        store.remove("key_vip_remind_dialog_last_show_timestamp");
        store.remove("key_vip_remind_dialog_last_show_timestamp_v2");
        store.remove("key_vip_remind_show_period_date");
        store.remove("key_vip_remind_wait_period_date");
    }

    public void setVipRemindDialogShowTimesV2(int times) {
        store.putInt("key_vip_remind_dialog_show_times_v2", times);
    }

    public int getVipRemindDialogShowTimesV2() {
        return store.getInt("key_vip_remind_dialog_show_times_v2", 0);
    }

    public void setVipRemindDialogLastShowTimestampV2(long timestamp) {
        store.putLong("key_vip_remind_dialog_last_show_timestamp_v2", timestamp);
    }

    public long getVipRemindDialogLastShowTimestampV2() {
        return store.getLong("key_vip_remind_dialog_last_show_timestamp_v2", 0l);
    }

    /**
     * Defaults to true, so gender detection counts as ended until something stores false.
     */
    public boolean isForceGenderDetectIsEnd() {
        return store.getBoolean("key_force_gender_detect_is_end", true);
    }

    public void setForceGenderDetectIsEnd(boolean isEnd) {
        store.putBoolean("key_force_gender_detect_is_end", isEnd);
    }

    public void setRequestPermissionCount(int requestPermissionCount) {
        store.putInt("key_request_permission_count", requestPermissionCount);
    }

    public int getRequestPermissionCount() {
        return store.getInt("key_request_permission_count", 0);
    }

    public void setRequestPermissionTime(long requestPermissionTime) {
        store.putLong("key_request_permission_time", requestPermissionTime);
    }

    public long getRequestPermissionTime() {
        return store.getLong("key_request_permission_time", 0l);
    }

    public void setAdReportPeriodMillis(long periodMillis) {
        store.putLong("key_ad_report_period_millisend", periodMillis);
    }

    /**
     * Reads -1 while no period is stored, which callers can tell apart from any real period.
     */
    public long getAdReportPeriodMillis() {
        return store.getLong("key_ad_report_period_millisend", -1l);
    }


    /**
     * Stores the list as JSON. A null or empty list returns before writing, so it cannot clear a
     * list saved earlier.
     */
    public void setBookReportCatList(List<ConfigRespBean.ReportItemBean> list) {
        if(list == null || list.isEmpty()) {
            return;
        }
        String converter = new AccountJsonConverter().toJson(list);
        store.putString("key_book_report_cat_list", converter);
    }

    /**
     * Returns a new empty list both when nothing is stored and when the converter yields null, so
     * callers never receive null.
     */
    public List<ConfigRespBean.ReportItemBean> getBookReportCatList() {
        String content = store.getString("key_book_report_cat_list", "");
        if(TextUtils.isEmpty(content)) {
            return new ArrayList<>();
        }
        List<ConfigRespBean.ReportItemBean> result = (List<ConfigRespBean.ReportItemBean>) new AccountJsonConverter().fromJsonArray(content, ConfigRespBean.ReportItemBean.class);
        if(result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    public void setLastReadInfo(String readInfo) {
        store.putString("last_read_info", readInfo);
    }

    public String getLastReadInfo() {
        // Unlike most string getters here, the default is null, not empty text, so callers must
        // check for null.
        return store.getString("last_read_info", null);
    }

    public void setAudioBookFreeTime(int audioBookFreeTime) {
        store.putInt("key_audio_book_free_time", audioBookFreeTime);
    }

    public int getAudioBookFreeTime() {
        // Defaults to 30 * 60 = 1800 until a free time is stored.
        return store.getInt("key_audio_book_free_time", 30 * 60);
    }

    /**
     * Keeps one entry per book in a single JSON list under one key. It reads the list, replaces
     * the entry whose book id matches or appends a new one, and writes the whole list back.
     * Example: stored [(7,4)]; a call with (7,6) leaves [(7,6)], while a call with (9,5) gives
     * [(7,4),(9,5)].
     */
    public void setAudioBookSpeed(int bookId, int quarterTimes) {
        String content = store.getString("key_audio_books_speed", "");
        List<AudioBookSpeedBean.AudioBookSpeedData> speedList;
        if (!content.isEmpty()) {
            speedList = new AccountJsonConverter().fromJson(content, AudioBookSpeedBean.AudioBookSpeedDataList.class).getList();
            int index;
            for (index = 0; index < speedList.size(); index++) {
                if (speedList.get(index).GetBookid() == bookId) {
                    speedList.set(index, new AudioBookSpeedBean.AudioBookSpeedData(bookId, quarterTimes));
                    break;
                }
            }
            // The index equals the size only when the loop ran to the end without a break, meaning
            // no entry had this book id, so the pair is appended instead of replaced.
            if (index == speedList.size()) {
                speedList.add(new AudioBookSpeedBean.AudioBookSpeedData(bookId, quarterTimes));
            }
        } else {
            // With nothing stored yet, a new one-element list is started.
            speedList = new ArrayList<>();
            speedList.add(new AudioBookSpeedBean.AudioBookSpeedData(bookId, quarterTimes));
        }
        AudioBookSpeedBean.AudioBookSpeedDataList speedDataList = new AudioBookSpeedBean.AudioBookSpeedDataList();
        speedDataList.setList(speedList);
        store.putString("key_audio_books_speed", new AccountJsonConverter().toJson(speedDataList));
        // Serialises the list a second time, only for the log line; the stored text is the same
        // JSON.
        LogUtil.d("Setting", "audioSpeed setting write: " + new AccountJsonConverter().toJson(speedDataList));
    }

    /**
     * Scans the stored list linearly and returns the first entry whose book id matches. No stored
     * text, a null list or no match all give 4.
     */
    public int getAudioBookSpeed(int bookId) {
        String content = store.getString("key_audio_books_speed", "");
        LogUtil.d("Setting", "audioSpeed setting: " + content);
        if (!content.isEmpty()) {
            List<AudioBookSpeedBean.AudioBookSpeedData> speedList = new AccountJsonConverter()
                    .fromJson(content, AudioBookSpeedBean.AudioBookSpeedDataList.class).getList();
            if (speedList != null) {
                for (int index = 0; index < speedList.size(); index++) {
                    AudioBookSpeedBean.AudioBookSpeedData speedData = speedList.get(index);
                    if (speedData.GetBookid() == bookId) {
                        return speedData.GetQuaterTimes();
                    }
                }
            }
        }
        // 默认速度
        return 4;
    }


    public void setAuthAutoSelectSexPosition(int position) {
        store.putInt("key_auth_auto_select_sex_position", position);
    }

    public boolean isHasStartAuthAuto() {
        return store.getBoolean("key_has_start_auth_auto", false);
    }

    public void setHasStartAuthAuto(boolean isHasStart) {
        store.putBoolean("key_has_start_auth_auto", isHasStart);
    }

    public void setUnboughtChapterEncourageVideoState(int unboughtChapterEncourageVideoState) {
        store.putInt("key_unbought_chapter_encourage_video_state", unboughtChapterEncourageVideoState);
    }

    /**
     * True only when 1 is stored; the default 0 and any other number read as false. The other
     * is-methods that compare an int with 1 below work the same way.
     */
    public boolean isUnboughtChapterEncourageVideoState() {
        return store.getInt("key_unbought_chapter_encourage_video_state", 0) == 1;
    }

    public void setUnboughtChapterEncourageVideoPreloadCount(int unboughtChapterEncourageVideoPreloadCount) {
        store.putInt("key_unbought_chapter_encourage_video_preload_count", unboughtChapterEncourageVideoPreloadCount);
    }

    public int getUnboughtChapterEncourageVideoPreloadCount() {
        // Defaults to 5 until a preload count is stored.
        return store.getInt("key_unbought_chapter_encourage_video_preload_count", 5);
    }

    public int getReadFontStatus() {
        return store.getInt("key_read_font_status", 0);
    }

    public void setReadFontStatus(int value) {
        store.putInt("key_read_font_status", value);
    }

    public int getReadFontSize() {
        return store.getInt("key_read_font_size", 0);
    }

    public void setReadFontSize(int value) {
        store.putInt("key_read_font_size", value);

    }

    public long getReadFontStyleId() {
        // Reads -1 until a style id is stored, which lets callers tell "no style chosen" from any
        // real id.
        return store.getLong("key_read_font_style_id", -1L);
    }

    public void setReadFontStyleId(long styleId) {
        store.putLong("key_read_font_style_id", styleId);
    }


    public void setMessageCenterStyle(int style) {
        store.putInt("key_message_center_style", style);
    }

    public int getMessageCenterStyle() {
        // Defaults to style 1, not 0.
        return store.getInt("key_message_center_style", 1);
    }


    public void setBookReadChapterAddBookShelf(int bookReadChapterAddBookShelf) {
        store.putInt("key_book_read_chapter_add_book_shelf", bookReadChapterAddBookShelf);
    }

    public int getBookReadChapterAddBookShelf() {
        return store.getInt("key_book_read_chapter_add_book_shelf", 0);
    }


    public void setAccountMyCouponItem(int accountMyCouponItem) {
        store.putInt("key_account_my_coupon_item", accountMyCouponItem);
    }

    public boolean isAccountMyCouponItem() {
        return store.getInt("key_account_my_coupon_item", 0) == 1;
    }

    /**
     * Stores today's date text from DateUtil2, so the click check can be a plain text comparison.
     */
    public void markAccountMyCouponClick() {
        String timeStr = DateUtil2.getCurrentDate();
        store.putString("key_account_my_coupon_click", timeStr);
    }

    /**
     * True only while the stored date text equals the current one, so the click mark lapses on its
     * own once DateUtil2 reports a new date, with no reset call needed.
     */
    public boolean isAccountMyCouponClicked() {
        String lastClickTime = store.getString("key_account_my_coupon_click", "");
        String timeStr = DateUtil2.getCurrentDate();
        if (TextUtils.equals(lastClickTime, timeStr)) {
            return true;
        }
        return false;
    }


    /**
     * Defaults to 3. A stored negative number becomes Integer.MAX_VALUE, so a book count can never
     * reach the trigger.
     */
    public int getNewBookshelfTriggerBooksCount() {
        int tempResult = store.getInt("key_new_bookshelf_trigger_books_count", 3);
        if (tempResult < 0) {
            tempResult = Integer.MAX_VALUE;
        }
        return tempResult;
    }

    public void setNewBookshelfTriggerBooksCount(int count) {
        store.putInt("key_new_bookshelf_trigger_books_count", count);
    }

    /**
     * Parses the text in "yyyy-MM-dd HH:mm:ss" form with StringUtil.parseTime and stores the long
     * it returns. Empty text stores 0, the same value the getter gives when nothing was stored.
     */
    public void setNewUserRegisterTime(String registerTime) {
        long timeStamp = 0l;
        if(!StringUtil.isEmpty(registerTime)) {
            timeStamp = StringUtil.parseTime(registerTime, "yyyy-MM-dd HH:mm:ss");
        }
        store.putLong("key_new_user_register_time", timeStamp);
    }

    public long getNewUserRegisterTime() {
        return store.getLong("key_new_user_register_time",0l);
    }

    public long getSingleSubscribePriceTime() {
        return store.getLong("single_subscribe_price_time",0l);
    }


    public void setSingleSubscribePriceTime(long singleSubscribePriceTime) {
        store.putLong("single_subscribe_price_time",singleSubscribePriceTime);
    }

    public void setBookShelfRedPacketLimitTime(long bookShelfRedPacketLimitTime) {
        store.putLong("key_book_shelf_red_packet_limit_time", bookShelfRedPacketLimitTime);
    }

    public long getBookShelfRedPacketLimitTime() {
        return store.getLong("key_book_shelf_red_packet_limit_time", 0L);
    }

    public void setBookStoreRedPacketLimitTime(long bookStoreRedPacketLimitTime) {
        store.putLong("key_book_store_red_packet_limit_time", bookStoreRedPacketLimitTime);
    }

    public long getBookStoreRedPacketLimitTime() {
        return store.getLong("key_book_store_red_packet_limit_time", 0);
    }

    public int getSingleSubscribePrice() {
        return store.getInt("single_subscribe_price",0);
    }

    public void setSingleSubscribePrice(int singleSubscribePrice) {
        store.putInt("single_subscribe_price",singleSubscribePrice);
    }

    public void setAudioBookCanUseRewardVideoCount(int audioBookCanUseRewardVideoCount) {
        store.putInt("key_audio_book_can_use_reward_video_count", audioBookCanUseRewardVideoCount);
    }

    public int getAudioBookCanUseRewardVideoCount() {
        // While no count is stored, the default is fetched from ReadConfigUtil on every call, so
        // it follows that config until recordRewardVideoShow writes a number.
        return store.getInt("key_audio_book_can_use_reward_video_count", ReadConfigUtil.getFreeAudioBookRewardVideoTimes());
    }

    /**
     * Time in millis of the last reward video show, written by recordRewardVideoShow. It reads 0
     * before the first show.
     */
    private long getRewardVideoShowTime() {
        return store.getLong("key_show_reward_video_time", 0);
    }

    public void setReadSettingSyncSelectedState(int readSettingSyncState) {
        store.putInt("key_read_setting_sync_selected_state", readSettingSyncState);
    }

    public int getReadSettingSyncSelectedState() {
        // Reads -1 until a choice is stored, keeping "never chosen" apart from a stored 0.
        return store.getInt("key_read_setting_sync_selected_state", -1);
    }

    public void setReadSettingSyncSwitchState(int readSettingSyncState) {
        store.putInt("key_read_setting_sync_switch_state", readSettingSyncState);
    }

    public int getReadSettingSyncSwitchState() {
        return store.getInt("key_read_setting_sync_switch_state", 0);
    }

    public void setReadTimeReportConfStatus(int status) {
        store.putInt("key_read_time_report_conf_status", status);
    }

    public int getReadTimeReportConfStatus() {
        return store.getInt("key_read_time_report_conf_status", 0);
    }

    public void setReadTimeReportNumsConf(int nums) {
        store.putInt("key_read_time_report_nums_conf", nums);
    }

    public int getReadTimeReportNumsConf() {
        // Defaults to 100 until the server's number is stored.
        return store.getInt("key_read_time_report_nums_conf", 100);
    }

    public void setBookShelfSortRule(int bookShelfSortRule) {
        store.putInt("key_book_shelf_sort_rule", bookShelfSortRule);
    }


    public void setChargeDefaultFaceValueIndex(int chargeDefaultFaceValueIndex) {
        store.putInt("key_charge_default_facevalue_index", chargeDefaultFaceValueIndex);
    }

    public int getChargeDefaultFaceValueIndex() {
        return store.getInt("key_charge_default_facevalue_index", 0);
    }

    /**
     * A null bean returns without writing; otherwise the bean is stored as JSON for
     * getChargeValueType.
     */
    public void setChargeValueType(ChargeValueTypeResBean.DataBean dataBean) {
        if(dataBean == null) {
            return;
        }
        String converter = new AccountJsonConverter().toJson(dataBean);
        store.putString("key_charge_value_type", converter);
    }

    /**
     * Parses the stored text with JSONObject only to check it. Empty or malformed text throws, and
     * the catch builds the bean from the built-in JSON instead, so a first run with nothing stored
     * still gets charge options. That built-in config has five min/max balance ranges, each with
     * its own options, plus two pay ways.
     */
    public ChargeValueTypeResBean.DataBean getChargeValueType() {
        String content = store.getString("key_charge_value_type", "");
        ChargeValueTypeResBean.DataBean result = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            result = new AccountJsonConverter().fromJson(content, ChargeValueTypeResBean.DataBean.class);
        } catch (Exception e) {
            // 内容无效时使用默认充值配置
            result = new AccountJsonConverter().fromJson("{\"charge_options\":[{\"min\":-1,\"max\":100,\"options\":[{\"point\":100,\"amount\":1},{\"point\":600,\"amount\":6},{\"point\":1200,\"amount\":12}]},{\"min\":100,\"max\":600,\"options\":[{\"point\":600,\"amount\":6},{\"point\":1200,\"amount\":12},{\"point\":2500,\"amount\":25}]},{\"min\":600,\"max\":1200,\"options\":[{\"point\":1200,\"amount\":12},{\"point\":2500,\"amount\":25},{\"point\":9800,\"amount\":98}]},{\"min\":1200,\"max\":2500,\"options\":[{\"point\":2500,\"amount\":25},{\"point\":9800,\"amount\":98},{\"point\":64800,\"amount\":648}]},{\"min\":2500,\"max\":-1,\"options\":[{\"point\":9800,\"amount\":98},{\"point\":64800,\"amount\":648}]}],\"payways\":[{\"id\":11,\"code\":\"wechath5lv\",\"name\":\"微信支付\",\"icon\":\"wechat\",\"description\":null,\"group_id\":1},{\"id\":12,\"code\":\"alipayh5lv\",\"name\":\"支付宝支付\",\"icon\":\"alipay\",\"description\":null,\"group_id\":1}]}", ChargeValueTypeResBean.DataBean.class);
        }

        return result;
    }

    public void setReadBookVerticalScrollSwitch(int scrollSwitch) {
        store.putInt("key_read_book_vertical_scroll_switch", scrollSwitch);
    }

    public void setHasRateApp(int hasRateApp) {
        store.putInt("key_has_rate_app", hasRateApp);
    }

    public boolean isHasRateApp() {
        return store.getInt("key_has_rate_app", 0) == 1;
    }

    public void setReadBookUpDownCoverModeSwitch(int upDownCoverModeSwitch) {
        store.putInt("key_read_book_up_down_cover_mode_switch", upDownCoverModeSwitch);
    }

    public boolean isReadBookUpDownCoverMode() {
        return store.getInt("key_read_book_up_down_cover_mode_switch", 0) == 1;
    }

    public void setMatUpdateSuccess(int matUpdateSuccess) {
        store.putInt("key_is_update_mat_success", matUpdateSuccess);
    }

    public boolean isMatUpdateSuccess() {
        return store.getInt("key_is_update_mat_success", 0) == 1;
    }

    public void setAdTab(int adTab) {
        store.putInt("key_ad_tab", adTab);
    }

    /**
     * A loaded global config takes priority: its ad_default_tab is returned, and the stored tab is
     * read only while GlobalConfigManager has no config.
     */
    public int getAdTab() {
        if (GlobalConfigManager.getInstance().getGlobalConfig() != null) {
            return GlobalConfigManager.getInstance().getGlobalConfig().getAd_default_tab();
        }
        return store.getInt("key_ad_tab", 0);
    }

    public void setDefaultGoToBookstoreDayCounts(int defaultGoToBookstoreDayCounts) {
        store.putInt("key_default_go_to_bookstore_day_counts", defaultGoToBookstoreDayCounts);
    }

    public int getDefaultGoToBookstoreDayCounts() {
        return store.getInt("key_default_go_to_bookstore_day_counts", 0);
    }

    public void setDefaultEverydayGoToBookstoreCounts(int defaultEverydayGoToBookstoreCounts) {
        store.putInt("key_default_everyday_go_to_bookstore_counts", defaultEverydayGoToBookstoreCounts);
    }

    public int getDefaultEverydayGoToBookstoreCounts() {
        return store.getInt("key_default_everyday_go_to_bookstore_counts", 0);
    }

    public void setDefaultGoToBookstoreFragment(int fragmentPos) {
        store.putInt("key_default_go_to_bookstore_fragment", fragmentPos);
    }

    public boolean isDefaultGoToBookstoreFragment() {
        return store.getInt("key_default_go_to_bookstore_fragment", 0) == 1;
    }

    public void setBookDetailRecommendStatus(int bookDetailRecommendStatus) {
        store.putInt("key_book_detail_recommend_status", bookDetailRecommendStatus);
    }

    public boolean isFirstOpen() {
        // Defaults to true, so a fresh install reads as a first open until setFirstOpen(false) is
        // called.
        return store.getBoolean("first_open", true);
    }

    public void setFirstOpen(boolean firstOpen) {
        store.putBoolean("first_open", firstOpen);
    }

    public int getReadTimesToForcePlay() {
        return store.getInt("read_times_to_force_play", 0);
    }

    public void setReadTimesToForcePlay(int readTimesToForcePlay) {
        store.putInt("read_times_to_force_play", readTimesToForcePlay);
    }

    public void setFontSpSize(int fontSpSize) {
        store.putInt("font_sp_size", fontSpSize);
    }


    /**
     * Returns the reading font size and repairs the stored value on the way. In the web-style
     * scroll mode it snaps the size to 16, 20 or 24, kept in step with a ReaderPrefs status. A
     * stored 0 is replaced by a derived size, which is then saved. Any other value below 10 is
     * returned as 10 without being saved.
     */
    public int getFontSize() {
        int fontSize = store.getInt("font_sp_size", 0);
        // 新wap滚动模式下校正字体大小
        boolean needChangeFontSpSize = false;
        // The snap runs only when ReaderPrefs' fixed-zero flag is 1 and the page mode is 6.
        // Calling getPageMode here can itself migrate and write the page mode.
        if (ReaderPrefs.getFixedZeroFlag() == 1 && getInstance().getPageMode() == 6) {
            int status = ReaderPrefs.getReadBookNewWapScrollFontSize();
            // Each status expects one size: status 0 expects 24, status 2 expects 16, and any
            // other status expects 20. A mismatch sets the flag that triggers the snap below.
            if (status == 0) {
                needChangeFontSpSize = fontSize != 24;
            } else if (status == 2) {
                needChangeFontSpSize = fontSize != 16;
            } else {
                needChangeFontSpSize = fontSize != 20;
            }

            if (needChangeFontSpSize) {
                // Snaps by range and writes the matching status: 24 and up gives 24 with status 0;
                // 0 or 21 to 23 gives 20 with status 1; 1 to 20 gives 16 with status 2. Example:
                // stored 18 under status 1 expects 20, mismatches and becomes 16 with status 2.
                // Stored 22 under status 0 becomes 20 with status 1.
                if (fontSize >= 24) {
                    fontSize = 24;
                    ReaderPrefs.setReadBookNewWapScrollFontSize(0);
                } else if (fontSize == 0 || fontSize > 20) {
                    fontSize = 20;
                    ReaderPrefs.setReadBookNewWapScrollFontSize(1);
                } else {
                    fontSize = 16;
                    ReaderPrefs.setReadBookNewWapScrollFontSize(2);
                }
            }
        }
        // Saved only after a snap, so the stored size and the ReaderPrefs status agree on the next
        // call. A snapped size is never 0, so after a snap the zero branch below is skipped.
        if (needChangeFontSpSize) {
            setFontSpSize(fontSize);
        }

        // 0 means no size has been stored yet. The read-font size is used only when the read-font
        // status is 1, and fontSizeSource records whether that gave a nonzero size (1) or not (0).
        if (fontSize == 0) {
            int fontSizeSource = 0;
            int readFontStatus = getReadFontStatus();
            if (readFontStatus == 1) {
                fontSize = getReadFontSize();
            }
            if (fontSize != 0) {
                fontSizeSource = 1;
            }
            // Any size outside the min and max dimension resources, including a size still at 0,
            // falls back to the default dimension resource. The int casts drop any fraction of the
            // resource values.
            int minFontSize = (int) DensityUtil.getDimension(WKRApplication.getInstance(), R.dimen.reading_min_text_size_new);
            int maxFontSize = (int) DensityUtil.getDimension(WKRApplication.getInstance(), R.dimen.reading_max_text_size);
            if (fontSize < minFontSize || fontSize > maxFontSize) {
                fontSize = (int) DensityUtil.getDimension(WKRApplication.getInstance(), R.dimen.reading_default_text_size_new);
            }

            // Reports the chosen size, its source and the read-font status as a custom stat event.
            // Any failure there is only printed, so the size is still saved and returned.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("size", fontSize);
                jsonObject.put("source", fontSizeSource);
                jsonObject.put("status", getReadFontStatus());
                StatManager.getInstance().onCustomEvent("", "", "", "wkr27010133", -1, null, System.currentTimeMillis(), jsonObject);
            } catch (Throwable e) {
                e.printStackTrace();
            }


            // Persists the derived size so later calls read it instead of deriving it again. It
            // returns here, before the floor of 10 below is applied.
            setFontSpSize(fontSize);
            return fontSize;
        }
        // A stored size from 1 to 9 is raised to 10 for this return only; the stored value is left
        // unchanged.
        if (fontSize < 10) {
            fontSize = 10;
        }
        return fontSize;
    }

    /**
     * Maps getFontSize into five bands (up to 18, up to 20, up to 22, up to 24, above 24) and
     * picks a per-band size that is larger in scroll mode: 16/14, 18/16, 22/18, 26/22 and 30/26
     * for scroll/paged. Example: font size 21 falls in the up-to-22 band and gives 22 when
     * scrolling, 18 otherwise. Calling it can also write settings, through getFontSize.
     */
    public int getDefaultTextSize(boolean isScroll) {
        int fontSize = getFontSize();
        if (fontSize <= 18) {
            if (isScroll) {
                return 16;
            } else {
                return 14;
            }
        } else if (fontSize <= 20) {
            if (isScroll) {
                return 18;
            } else {
                return 16;
            }
        } else if (fontSize <= 22) {
            if (isScroll) {
                return 22;
            } else {
                return 18;
            }
        } else if (fontSize <= 24) {
            if (isScroll) {
                return 26;
            } else {
                return 22;
            }
        } else {
            if (isScroll) {
                return 30;
            } else {
                return 26;
            }
        }
    }

    /**
     * Writes the mode under the V2 key and notifies ChargeManager. getPageMode also calls this
     * when it migrates or resets a value, so those reads notify ChargeManager as well.
     */
    public void setPageMode(int pageMode) {
        store.putInt("page_mode_v2", pageMode);
        ChargeManager.getInstance().onPageModeChanged(pageMode);
    }


    /**
     * Reads the V2 key with -2 as the default, so -2 means no V2 value has been stored yet.
     */
    public int getPageMode() {
        int pageMode = store.getInt(KEY_PAGE_MODE_V2, -2);
        if (pageMode == -2) {
            //兼容旧数据
            int defaultMode = 3;
            // Migration starts from mode 3. It takes the older default from
            // key_read_book_default_mode only when ReadThemeConfig supports that mode, and even
            // then mode 6 still yields 3 unless isFlagOn is true. getFlag returns 0, so the 6 case
            // applies. Example: old default 6 gives 3, while a supported old default 4 gives 4.
            int oldDefaultMode = getReadBookDefaultMode();
            if (ReadThemeConfig.isPageModeSupported(oldDefaultMode)) {
                defaultMode = isFlagOn() ? oldDefaultMode : 6 == oldDefaultMode ? defaultMode : oldDefaultMode;
            }
            // A value under the V1 key overrides that default. The result is written under V2
            // through setPageMode, so later calls skip this branch.
            pageMode = store.getInt(KEY_PAGE_MODE_V1, defaultMode);
            setPageMode(pageMode);
        } else if(!ReadThemeConfig.isPageModeSupported(pageMode)) {
            pageMode = 3;
            setPageMode(3);
        }
        return pageMode;
    }

    /**
     * Tracks reward video shows per calendar day, using the default locale and time zone. A show
     * on the same day as the last recorded one decrements the remaining count. A show on another
     * day resets the count to the full allowance from ReadConfigUtil, without subtracting this
     * show. Either way, showTime is then stored as the last show.
     */
    public void recordRewardVideoShow(long showTime) {
        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.setTimeInMillis(showTime);
        int year = currentCalendar.get(Calendar.YEAR);
        int month = currentCalendar.get(Calendar.MONTH);
        int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
        long lastShowTime = getRewardVideoShowTime();
        // With no earlier show, the current timestamp is compared instead, so a first show dated
        // today counts as the same day and decrements. Example: allowance 3; the first show today
        // leaves 2, and a show the next day resets the count to 3.
        if (lastShowTime <= 0) {
            lastShowTime = UserUtils.getCurrentTimestamp();
        }
        Calendar lastShowCalendar = Calendar.getInstance(Locale.getDefault());
        lastShowCalendar.setTimeInMillis(lastShowTime);
        int lastShowYear = lastShowCalendar.get(Calendar.YEAR);
        int lastShowMonth = lastShowCalendar.get(Calendar.MONTH);
        int lastShowDay = lastShowCalendar.get(Calendar.DAY_OF_MONTH);
        // Compares year, month and day-of-month separately, so two times on the same date are the
        // same day even if they are many hours apart.
        if (lastShowYear == year && lastShowMonth == month && lastShowDay == day) {
            setAudioBookCanUseRewardVideoCount(getAudioBookCanUseRewardVideoCount() - 1);
        } else {
            setAudioBookCanUseRewardVideoCount(ReadConfigUtil.getFreeAudioBookRewardVideoTimes());
        }

        // Written after the count, so the comparison above always used the previous show's time.
        store.putLong("key_show_reward_video_time", showTime);
    }

    /**
     * Holds the time in millis of the last reminder show, written by recordFreeReadReminderShow,
     * despite the count in its key text.
     */
    public long getReadBookFreeReadReminderShowTime() {
        return store.getLong("key_read_book_free_read_reminder_dialog_show_count", 0L);
    }

    public int getReadBookFreeReadReminderCount() {
        return store.getInt("key_read_book_free_read_reminder_dialog_count", 0);
    }

    public void setReadBookFreeReadReminderCount(int count) {
        store.putInt("key_read_book_free_read_reminder_dialog_count", count);
    }

    /**
     * Counts reminder shows per calendar day: a show on the same day as the last one adds one, and
     * a show on a new day restarts the count at 1. With no last show the current time is compared,
     * so a first show today gives 0 + 1 = 1 on either path.
     */
    public void recordFreeReadReminderShow(long showTime) {
        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.setTimeInMillis(showTime);
        int year = currentCalendar.get(Calendar.YEAR);
        int month = currentCalendar.get(Calendar.MONTH);
        int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
        long lastShowTime = getReadBookFreeReadReminderShowTime();
        if (lastShowTime <= 0) {
            lastShowTime = UserUtils.getCurrentTimestamp();
        }
        Calendar lastShowCalendar = Calendar.getInstance(Locale.getDefault());
        lastShowCalendar.setTimeInMillis(lastShowTime);
        int lastShowYear = lastShowCalendar.get(Calendar.YEAR);
        int lastShowMonth = lastShowCalendar.get(Calendar.MONTH);
        int lastShowDay = lastShowCalendar.get(Calendar.DAY_OF_MONTH);
        if (lastShowYear == year && lastShowMonth == month && lastShowDay == day) {
            setReadBookFreeReadReminderCount(getReadBookFreeReadReminderCount() + 1);
        } else {
            setReadBookFreeReadReminderCount(1);
        }
        // Saved after the count, so the next call compares against this show.
        store.putLong("key_read_book_free_read_reminder_dialog_show_count", showTime);
    }

    public long getReadVipShowDay() {
        return store.getLong("read_vip_show_day", 0L);
    }

    public int getReadVipShowTimes() {
        return store.getInt("read_vip_show_times", 0);
    }

    /**
     * Unlike the two methods above, a missing day (0) is compared as it is. The first show
     * therefore falls on a different day from the epoch date and starts the count at 1.
     */
    public void recordReadVipShow(long showTime) {
        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.setTimeInMillis(showTime);
        int year = currentCalendar.get(Calendar.YEAR);
        int month = currentCalendar.get(Calendar.MONTH);
        int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
        long lastShowDay = getReadVipShowDay();
        Calendar lastShowCalendar = Calendar.getInstance(Locale.getDefault());
        lastShowCalendar.setTimeInMillis(lastShowDay);
        int lastShowYear = lastShowCalendar.get(Calendar.YEAR);
        int lastShowMonth = lastShowCalendar.get(Calendar.MONTH);
        int lastShowDayOfMonth = lastShowCalendar.get(Calendar.DAY_OF_MONTH);
        if (year == lastShowYear && month == lastShowMonth && day == lastShowDayOfMonth) {
            int showTimes = store.getInt("read_vip_show_times", 0) + 1;
            store.putInt("read_vip_show_times", showTimes);
        } else {
            // The day key is written only when a new day starts. It keeps the first show time of
            // that day, while later shows on the same day only raise read_vip_show_times.
            store.putLong("read_vip_show_day", showTime);
            store.putInt("read_vip_show_times", 1);
        }
    }

    /**
     * Clears the whole store through PreferenceStore.clear; clearConfig instead clears only the
     * group named in the constructor.
     */
    public void clear() {
        store.clear();
    }

    /**
     * Clears the group that the constructor passed to PreferenceStore as its third argument.
     */
    public void clearConfig() {
        // config 为此类中保存配置的key
        if (store != null) {
            store.clearGroup("config");
        }
    }

    public boolean isFullScreenRead() {
        // Defaults to true, so reading starts in full screen until the user turns it off.
        return store.getBoolean(KEY_FULL_SCREEN_READ, true);
    }

    public void setFullScreenRead(boolean fullScreenRead) {
        store.putBoolean(KEY_FULL_SCREEN_READ, fullScreenRead);
    }

    /**
     * Rounds to two decimals before storing: 0.456 × 100 = 45.6 rounds to 46, which is stored as
     * 0.46.
     */
    public void setBrightness(float brightness) {
        float roundedBrightness = Math.round(brightness * 100.0F) * 1.0F / 100.0F;
        store.putFloat(KEY_BRIGHTNESS, roundedBrightness);
    }

    /**
     * Reads the system brightness and stores its negated fraction of 255 under KEY_BRIGHTNESS
     * before any adjustment. It then returns a value pushed out of the open range -0.2 to 0.2 and
     * rounded to two decimals. Example: system 128 stores -0.50196 and returns -0.5; system 25
     * stores -0.098 and returns -0.21.
     */
    public float getSystemBrightness() {
        int systemBrightness = BrightnessUtil.getSystemBrightness();
        float mDefaultBrightness = -(systemBrightness * 1.0f) / 255;
        store.putFloat(KEY_BRIGHTNESS, mDefaultBrightness);
        // Values strictly between -0.2 and 0.2 become ±0.21 by sign. Zero is not above 0, so
        // system brightness 0 returns -0.21.
        if (mDefaultBrightness > -0.2 && mDefaultBrightness < 0.2) {
            if (mDefaultBrightness > 0) {
                mDefaultBrightness = 0.21f;
            } else {
                mDefaultBrightness = -0.21f;
            }
        }


        //保留两位小数
        mDefaultBrightness = (Math.round(mDefaultBrightness * 100)) * 1.0f / 100;

        // The returned value can differ from what was just stored, because only the stored one
        // skips the clamp and rounding.
        return mDefaultBrightness;
    }

    public boolean isInitBookOpened() {
        return store.getBoolean("init_book_opened", false);
    }

    public void setInitBookOpened(boolean opened) {
        store.putBoolean("init_book_opened", opened);
    }

    public int getCategoryIndex() {
        return store.getInt("key_category_index", 0);
    }

    public void setCategoryIndex(int position) {
        store.putInt("key_category_index", position);
    }

    public int getReaderBackground() {
        return store.getInt("reader_background", 0);
    }


    /**
     * Stores the background and then notifies ChargeManager, like the other display setters.
     */
    public void setReaderBackground(int background) {
        store.putInt("reader_background", background);
        ChargeManager.getInstance().onReaderBackgroundChanged(background);
    }

    public int getLineSpaceIndex() {
        // Both the line space and page margin indexes default to 3 until the user picks one.
        return store.getInt(KEY_LINE_SPACE_INDEX, 3);
    }

    public void setLineSpaceIndex(int lineSpaceIndex) {
        store.putInt(KEY_LINE_SPACE_INDEX, lineSpaceIndex);
        ChargeManager.getInstance().onLineSpaceIndexChanged(lineSpaceIndex);
    }

    public int getPageMarginIndex() {
        return store.getInt(KEY_PAGE_MARGIN_INDEX, 3);
    }


    public boolean isScUpClose() {
        return store.getBoolean(KEY_SC_UPCLOSE, false);
    }

    public void setScUpClose(boolean scUpClose) {
        store.putBoolean(KEY_SC_UPCLOSE, scUpClose);
        ChargeManager.getInstance().onScUpCloseChanged(scUpClose ? 1 : 0);
    }

    public boolean isSingleHandMode() {
        return store.getBoolean("single_hand_mode", false);
    }

    public void setSingleHandMode(boolean singleHandMode) {
        store.putBoolean("single_hand_mode", singleHandMode);
        ChargeManager.getInstance().onSingleHandModeChanged(singleHandMode ? 1 : 0);
    }

    public boolean isVolumeKeyFlip() {
        // Defaults to true, so volume-key page turning is on until switched off.
        return store.getBoolean("volume_key_flip", true);
    }

    public void setVolumeKeyFlip(boolean volumeKeyFlip) {
        store.putBoolean("volume_key_flip", volumeKeyFlip);
        ChargeManager.getInstance().onVolumeKeyFlipChanged(volumeKeyFlip ? 1 : 0);
    }


    public boolean isReadBookFirstGuide() {
        return store.getBoolean("key_read_book_first_guide", false);
    }

    public void setReadBookFirstGuide(boolean readBookFirstGuide) {
        store.putBoolean("key_read_book_first_guide", readBookFirstGuide);
    }

    public boolean isReadBookSecondGuide() {
        return store.getBoolean("key_read_book_second_guide", false);
    }

    public void setReadBookSecondGuide(boolean readBookFirstGuide) {
        store.putBoolean("key_read_book_second_guide", readBookFirstGuide);
    }

    public boolean isNightModeEnabled() {
        return store.getBoolean("night_mode", false);
    }

    public void setNightMode(boolean nightMode) {
        store.putBoolean("night_mode", nightMode);
        ChargeManager.getInstance().onNightModeChanged(nightMode ? 1 : 0);
    }

    public boolean isScreenNoLock() {
        // Defaults to true, and so does isScreenFullDisplay below.
        return store.getBoolean("screen_no_lock", true);
    }


    public void setScreenNoLock(boolean screenNoLock) {
        store.putBoolean("screen_no_lock", screenNoLock);
        ChargeManager.getInstance().onScreenNoLockChanged(screenNoLock ? 1 : 0);
    }

    public boolean isScreenFullDisplay() {
        return store.getBoolean("screen_full_display", true);
    }


    public void setScreenFullDisplay(boolean screenFullDisplay) {
        store.putBoolean("screen_full_display", screenFullDisplay);
    }

    /**
     * Online, the stored duration is returned, or 3000 ms when it is 0 or negative.
     * setSplashDuration accepts any value, so this guard is what keeps the result positive.
     */
    public long getSplashDuration() {
        // 无网络时固定1s
        long defaultDuration = store.getLong("splash_duration", 3000L);
        return NetworkUtil.isNetworkConnected(WKRApplication.getInstance()) ? defaultDuration > 0 ? defaultDuration : 3000L : 1000;
    }

    public void setSplashDuration(long splashDuration) {
        store.putLong("splash_duration", splashDuration);
    }


    public long getSplashSdkDuration() {
        // 无网络时固定1s
        long defaultDuration = store.getLong("splash_sdk_duration", 3000L);
        // Same choice as getSplashDuration, but setSplashSdkDuration already refuses values that
        // are not positive.
        return NetworkUtil.isNetworkConnected(WKRApplication.getInstance()) ? defaultDuration > 0 ? defaultDuration : 3000L : 1000;
    }

    public void setSplashSdkDuration(long splashSdkDuration) {
        // A zero or negative duration returns without writing, leaving the previous value in
        // place.
        if (splashSdkDuration > 0) {
            store.putLong("splash_sdk_duration", splashSdkDuration);
        }
    }

    public void setSplashLastShowTime(long splashLastShowTime) {
        store.putLong("splash_last_show_time", splashLastShowTime);
    }

    public String getMatVersion() {
        return store.getString("key_mat_version", "");
    }

    public void setMatVersion(String matVersion) {
        store.putString("key_mat_version", matVersion);
    }

    public long getLoginExitLimitTime() {
        return store.getLong("key_login_exit_limit_time", 0l);
    }

    public void setLoginExitLimitTime(long loginExitLimitTime) {
        store.putLong("key_login_exit_limit_time", loginExitLimitTime);
    }

    public void setNavigationBarDefaultColor(@ColorInt int color) {
        store.putInt("key_navigation_bar_default_color", color);
    }


    /**
     * 0 is also the default, so a stored 0 cannot be told from no value without
     * isNavigationBarColorSaved.
     */
    @ColorInt
    public int getNavigationBarDefaultColor() {
        return store.getInt("key_navigation_bar_default_color", 0);
    }


    public void setBookShelfWifiUrl(String wifiUrl) {
        store.putString("key_book_shelf_wifi_url", wifiUrl);
    }

    public String getBookShelfWifiUrl() {
        return store.getString("key_book_shelf_wifi_url", "");
    }

    public void setBookShelfWifiStatus(int wifiStatus) {
        store.putInt("key_book_shelf_wifi_status", wifiStatus);
    }

    public int getBookShelfWifiStatus() {
        return store.getInt("key_book_shelf_wifi_status", 0);
    }

    public void setBookShelfPointSwitch(int bookShelfPointSwitch) {
        store.putInt("key_book_shelf_point_switch", bookShelfPointSwitch);
    }

    public int getBookShelfPointSwitch() {
        return store.getInt("key_book_shelf_point_switch", 0);
    }

    public void setBookShelfCoverShakeConf(int conf) {
        store.putInt("key_book_shelf_cover_shake_conf", conf);
    }

    public int getBookShelfCoverShakeConf() {
        return store.getInt("key_book_shelf_cover_shake_conf", 0);
    }

    public void setBookstoreModelStyle(String style) {
        store.putString("key_bookstore_model_style", style);
    }

    public String getBookstoreModelStyle() {
        return store.getString("key_bookstore_model_style", "");
    }

    public void setAgreementConf(int conf) {
        store.putInt("key_agreement_conf", conf);
    }

    public int getAgreementConf() {
        return store.getInt("key_agreement_conf", 0);
    }

    public void setReadLanguage(int lan) {
        // Notifies ChargeManager of the new language after storing it.
        store.putInt("read_language", lan);
        ChargeManager.getInstance().onReadLanguageChanged(lan);
    }

    public int getReadLanguage() {
        // Defaults to language 1 until one is stored.
        return store.getInt("read_language", 1);
    }

    public void setBackProtectEyeValue(int backpro) {
        store.putInt("key_back_protect_eye_value", backpro);
    }

    public int getBackProtectEyeValue() {
        return store.getInt("key_back_protect_eye_value", 5);
    }

    public void setGiftId(int giftId) {
        store.putInt("key_gift_id", giftId);
    }

    public int getGiftId() {
        return store.getInt("key_gift_id", -1);
    }

    public void setVipBuyPriceId(int giftId) {
        store.putInt("key_vip_buy_price_id", giftId);
    }

    public int getVipBuyPriceId() {
        return store.getInt("key_vip_buy_price_id", -1);
    }

    public void setAutoPlayRewardTips(String url) {
        store.putString("auto_play_reward_tips", url);
    }

    public String getAutoPlayRewardTips() {
        return store.getString("auto_play_reward_tips", "");
    }

    public String getDefaultDkAdArray() {
        return store.getString("default_dk_ad_array", null);
    }

    public void setDefaultDkAdArray(String adArray) {
        store.putString("default_dk_ad_array", adArray);
    }

    public String getDefaultHfAd() {
        return store.getString("default_hf_ad", null);
    }

    public void setPayWay(String payWayCode) {
        store.putString("key_pay_way", payWayCode);
    }

    public String getPayWay() {
        return store.getString("key_pay_way", "");
    }

    public void setModifyNickNameLocal(String nickName) {
        // A null name returns without writing, keeping the stored name; empty text is still
        // written.
        if (nickName == null) {
            return;
        }
        store.putString("key_modify_nick_name_local", nickName);
    }

    public String getModifyNickNameLocal() {
        return store.getString("key_modify_nick_name_local", "");
    }

    /**
     * Stored as JSON only when the list is non-null and non-empty; otherwise the earlier rules
     * stay.
     */
    public void setModifyNickNameRules(List<String> rules) {
        if (rules != null && !rules.isEmpty()) {
            String content = new AccountJsonConverter().toJson(rules);
            store.putString("key_modify_nick_name_rule", content);
        }
    }

    /**
     * Reads the list back with org.json rather than the converter. Text that is not a JSON array
     * throws in the constructor, and the list returns empty. Each element is turned into text with
     * toString, so non-string elements come back as their JSON text.
     */
    public List<String> getModifyNickNameRules() {
        List<String> rules = new ArrayList<>();
        String content = store.getString("key_modify_nick_name_rule", "");
        if (TextUtils.isEmpty(content)) {
            return rules;
        }
        try {
            JSONArray jsonArray = new JSONArray(content);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                rules.add(jsonArray.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rules;
    }

    /**
     * A null bean returns without writing. When StringUtil.isEmpty judges the JSON empty, empty
     * text is written instead.
     */
    public void setPhoneAccessConfig(ConfigRespBean.PhoneAccessConfigBean phoneAccessConfigBean) {
        if (phoneAccessConfigBean == null) {
            return;
        }
        String converter = new AccountJsonConverter().toJson(phoneAccessConfigBean);
        if (StringUtil.isEmpty(converter)) {
            converter = "";
        }
        store.putString("key_phone_state_permission_dialog_config", converter);
    }

    /**
     * Returns a new default bean both for empty stored text and when the converter yields null, so
     * callers never receive null.
     */
    public ConfigRespBean.PhoneAccessConfigBean getPhoneAccessConfig() {
        String content = store.getString("key_phone_state_permission_dialog_config", "");
        if (StringUtil.isEmpty(content)) {
            return new ConfigRespBean.PhoneAccessConfigBean();
        }
        ConfigRespBean.PhoneAccessConfigBean phoneAccessConfigBean = new AccountJsonConverter().fromJson(content, ConfigRespBean.PhoneAccessConfigBean.class);
        if (phoneAccessConfigBean == null) {
            phoneAccessConfigBean = new ConfigRespBean.PhoneAccessConfigBean();
        }
        return phoneAccessConfigBean;
    }

    public int getPhonePermissionStatus() {
        return store.getInt("key_phone_permission_status", 1);
    }

    public void setPhonePermissionStatus(int phonePermissionStatus) {
        store.putInt("key_phone_permission_status", phonePermissionStatus);
    }

    /**
     * Goes through getPageMode, so even this check can run that method's migration and write the
     * page mode.
     */
    public boolean isPageModeFour() {
        return getInstance().getPageMode() == 4;
    }

    public boolean isPageModeSix() {
        return getInstance().getPageMode() == 6;
    }

    /**
     * Whether the pages scroll up and down continuously: the up-down slide (5) and the web-style
     * scroll (6). Turning by taps, by volume keys and pull-up-to-quit do not apply then.
     */
    public boolean isVerticalScrollMode() {
        int pageMode = getPageMode();
        return pageMode == 5 || pageMode == 6;
    }

    public void setChapterContentMd5Conf(int conf) {
        store.putInt("chapter_content_md5_conf", conf);
    }

    public int getChapterContentMd5Conf() {
        return store.getInt("chapter_content_md5_conf", 0);
    }

    public boolean isFlagOn() {
        // getFlag returns 0, so this is false, and getPageMode's migration maps mode 6 to 3.
        return getFlag() == 1;
    }

    public int getFlag() {
        return 0;
    }

    public boolean isGridMode() {
        return store.getBoolean("grid_mode", false);
    }

    public void setGridMode(boolean gridMode) {
        store.putBoolean("grid_mode", gridMode);
    }

    public String getAdSameContentShowTimes() {
        return store.getString("key_ad_same_content_show_times", "");
    }

    public void setAdSameContentShowTimes(String adTabContent) {
        store.putString("key_ad_same_content_show_times", adTabContent);
    }

    public int getCustomDownloadStyle() {
        return store.getInt("key_custom_download_style", 0);
    }

    public void setCustomDownloadStyle(int style) {
        store.putInt("key_custom_download_style", style);
    }

    public int getReadBookActivityUiStyle() {
        return store.getInt("key_read_book_activity_ui_style_conf", 0);
    }

    public void setReadBookActivityUiStyle(int style) {
        store.putInt("key_read_book_activity_ui_style_conf", style);
    }

    public void setNewBookshelfStyle(int style) {
        // Only styles 1 to 4 pass isValidBookshelfStyle; anything else is stored as 1.
        if(!isValidBookshelfStyle(style)) {
            style = 1;
        }
        store.putInt("key_new_bookshelf_style", style);
    }

    private boolean isValidBookshelfStyle(int style) {
        return (style == 1 || style == 2 || style == 3 || style == 4);
    }

    /**
     * Reads the id list and returns early on a duplicate, so each id is stored once. It then
     * appends the id, wraps the list as the data of a HandleAutoBuyResponBean and writes it back
     * as JSON.
     */
    public void addHandledAutoBuyByUser(int bookId) {
        List<Integer> bookIds = getHandledAutoBuyUsers();
        if (bookIds.contains(bookId)) {
            return;
        }
        bookIds.add(bookId);
        BaseRespBean<List<Integer>> respBean = new HandleAutoBuyResponBean();
        respBean.setData(bookIds);
        AccountJsonConverter accountJsonConverter = new AccountJsonConverter();
        String converter = accountJsonConverter.toJson(respBean);
        store.putString("key_has_handle_auto_buy_by_user", converter);
    }

    public void removeHandledAutoBuyByUser(int bookId) {
        List<Integer> bookIds = getHandledAutoBuyUsers();
        if (!bookIds.contains(bookId)) {
            return;
        }
        // Integer.valueOf makes List.remove drop the element equal to bookId, where the int
        // overload would remove by index. Example: for list [5, 9] and bookId 9 this leaves [5],
        // whereas remove(9) by index would be out of range.
        bookIds.remove(Integer.valueOf(bookId));
        BaseRespBean<List<Integer>> respBean = new HandleAutoBuyResponBean();
        respBean.setData(bookIds);
        AccountJsonConverter accountJsonConverter = new AccountJsonConverter();
        String converter = accountJsonConverter.toJson(respBean);
        store.putString("key_has_handle_auto_buy_by_user", converter);
    }

    public boolean isHandledAutoBuyByUser(int bookId) {
        List<Integer> bookIds = getHandledAutoBuyUsers();

        return bookIds.contains(bookId);
    }

    /**
     * When the converter gives no bean or no data, a new empty list is returned, which the add and
     * remove methods then fill or check.
     */
    private List<Integer> getHandledAutoBuyUsers() {
        String content = store.getString("key_has_handle_auto_buy_by_user", null);
        HandleAutoBuyResponBean reponBean = new AccountJsonConverter().fromJson(content, HandleAutoBuyResponBean.class);
        return (reponBean == null || reponBean.getData() == null) ? new ArrayList<Integer>() : reponBean.getData();
    }

    /**
     * Checks the book list under key_has_handle_auto_buy, which is kept separate from the by-user
     * list even though both use the same wrapper bean.
     */
    public boolean isHandledAutoBuyBook(int bookId) {
        List<Integer> bookIds = getHandledAutoBuyBooks();

        return bookIds.contains(bookId);
    }

    private List<Integer> getHandledAutoBuyBooks() {
        String content = store.getString("key_has_handle_auto_buy", null);
        HandleAutoBuyResponBean reponBean = new AccountJsonConverter().fromJson(content, HandleAutoBuyResponBean.class);
        return (reponBean == null || reponBean.getData() == null) ? new ArrayList<Integer>() : reponBean.getData();
    }


    public void addHandledAutoBuyBook(int bookId) {
        List<Integer> bookIds = getHandledAutoBuyBooks();
        if (bookIds.contains(bookId)) {
            return;
        }
        bookIds.add(bookId);
        BaseRespBean<List<Integer>> respBean = new HandleAutoBuyResponBean();
        respBean.setData(bookIds);
        AccountJsonConverter accountJsonConverter = new AccountJsonConverter();
        String converter = accountJsonConverter.toJson(respBean);
        store.putString("key_has_handle_auto_buy", converter);
    }

    public void setFirstChapterOfPageReadTime(String time) {
        store.putString("first_chapter_of_page_read_time", time);
    }

    public String getFirstChapterOfPageReadTime() {
        return store.getString("first_chapter_of_page_read_time", "");
    }


    public boolean isContainsHandledPopBook(int bookId) {
        return getFreeReadPopBooks().contains(Integer.valueOf(bookId));
    }

    /**
     * Follows the same read, duplicate check, append and write pattern as the auto-buy lists,
     * under key_free_read_pop_books and wrapped in FreeReadPopResponBean.
     */
    public void addHandledPopBook(int bookId) {
        List<Integer> bookIds = getFreeReadPopBooks();
        if (bookIds.contains(bookId)) {
            return;
        }
        bookIds.add(bookId);
        BaseRespBean<List<Integer>> respBean = new FreeReadPopResponBean();
        respBean.setData(bookIds);
        AccountJsonConverter accountJsonConverter = new AccountJsonConverter();
        String converter = accountJsonConverter.toJson(respBean);
        store.putString("key_free_read_pop_books", converter);
    }

    private List<Integer> getFreeReadPopBooks() {
        String content = store.getString("key_free_read_pop_books", null);
        FreeReadPopResponBean responBean = new AccountJsonConverter().fromJson(content, FreeReadPopResponBean.class);
        return (responBean == null || responBean.getData() == null) ? new ArrayList<Integer>() : responBean.getData();
    }


    public boolean isContainsHandledPushBook(int bookId) {
        return getFreeReadPushBooks().contains(Integer.valueOf(bookId));
    }

    /**
     * Push books reuse FreeReadPopResponBean as their wrapper but have their own key, so the pop
     * and push lists never mix.
     */
    public void addHandledPushBook(int bookId) {
        List<Integer> bookIds = getFreeReadPushBooks();
        if (bookIds.contains(bookId)) {
            return;
        }
        bookIds.add(bookId);
        BaseRespBean<List<Integer>> respBean = new FreeReadPopResponBean();
        respBean.setData(bookIds);
        AccountJsonConverter accountJsonConverter = new AccountJsonConverter();
        String converter = accountJsonConverter.toJson(respBean);
        store.putString("key_free_read_push_books", converter);
    }

    private List<Integer> getFreeReadPushBooks() {
        String content = store.getString("key_free_read_push_books", null);
        FreeReadPopResponBean responBean = new AccountJsonConverter().fromJson(content, FreeReadPopResponBean.class);
        return (responBean == null || responBean.getData() == null) ? new ArrayList<Integer>() : responBean.getData();
    }


    public void setChoseBookChannel(boolean choseBookChannel) {
        store.putBoolean("chose_book_channel", choseBookChannel);
    }

    public boolean isChoseBookChannel() {
        return store.getBoolean("chose_book_channel", false);
    }

    public void setEarnOnlineTipGuide(boolean earnOnlineTipGuide) {
        store.putBoolean("key_earn_online_tip_guide", earnOnlineTipGuide);
    }

    public boolean isEarnOnlineTipGuide() {
        return store.getBoolean("key_earn_online_tip_guide", false);
    }

    public void setEarnOnlineTipSet(boolean earnOnlineTipSet) {
        store.putBoolean("key_earn_online_tip_set", earnOnlineTipSet);
        ChargeManager.getInstance().onEarnOnlineTipSetChanged(earnOnlineTipSet ? 1 : 0);
    }

    public boolean isEarnOnlineTipSet() {
        // Defaults to true, so the online earning tip counts as set until switched off; the setter
        // notifies ChargeManager.
        return store.getBoolean("key_earn_online_tip_set", true);
    }

    public void setReadBookDefaultMode(int defaultMode) {
        store.putInt("key_read_book_default_mode", defaultMode);
    }

    public int getReadBookDefaultMode() {
        // Reads -1 until set. getPageMode reads this during migration and ignores it there when
        // ReadThemeConfig does not support the mode.
        return store.getInt("key_read_book_default_mode", -1);
    }

    public void setEncourageVideoLeftSwipeDialogIfNeedShow(int encourageVideoLeftSwipeDialogIfNeedShow) {
        store.putInt("key_encourage_video_left_swipe_dialog_status", encourageVideoLeftSwipeDialogIfNeedShow);
    }

    public int getEncourageVideoLeftSwipeDialogIfNeedShow() {
        return store.getInt("key_encourage_video_left_swipe_dialog_status", 0);
    }

    public void setEncourageVideoRightSwipeDialogIfNeedShow(int encourageVideoRightSwipeDialogIfNeedShow) {
        store.putInt("key_encourage_video_right_swipe_dialog_status", encourageVideoRightSwipeDialogIfNeedShow);
    }

    public int getEncourageVideoRightSwipeDialogIfNeedShow() {
        return store.getInt("key_encourage_video_right_swipe_dialog_status", 0);
    }

    public void setEncourageVideoExitDialogIfNeedShow(int encourageVideoExitDialogIfNeedShow) {
        store.putInt("key_encourage_video_exit_dialog_status", encourageVideoExitDialogIfNeedShow);
    }

    public int getEncourageVideoExitDialogIfNeedShow() {
        return store.getInt("key_encourage_video_exit_dialog_status", 0);
    }

    /**
     * The key is the prefix with the position appended, giving one counter per position. A null
     * position appends the text "null", as Java string concatenation does.
     */
    public void setEncourageVideoDontShowClosingDialogTimes(String position, int times) {
        store.putInt("key_encourage_video_dont_show_closing_dialog_times_prefix" + position, times);
    }

    public int getEncourageVideoDontShowClosingDialogTimes(String position) {
        return store.getInt("key_encourage_video_dont_show_closing_dialog_times_prefix" + position, 0);
    }

    public void setEncourageVideoCloseAdWarningMessage(String message) {
        store.putString("key_encourage_video_close_ad_waring_message", message);
    }

    public String getEncourageVideoCloseAdWarningMessage() {
        // While nothing is stored, the default text is looked up from the app's string resource on
        // each call.
        return store.getString("key_encourage_video_close_ad_waring_message", WKRApplication.getInstance().getResources().getString(R.string.encourage_video_close_waring_info));
    }

    public void setEncourageVideoAdCloseButtonStyle(int style) {
        store.putInt("key_encourage_video_ad_close_button_state", style);
    }

    public int getEncourageVideoAdCloseButtonStyle() {
        return store.getInt("key_encourage_video_ad_close_button_state", 0);
    }

    /**
     * A null model returns without writing, so the last stored setting is kept.
     */
    public void setPreloadSetting(PreLoadChapterModel preLoadChapterModel)  {
        if(preLoadChapterModel == null) {
            return;
        }

        String content = new AccountJsonConverter().toJson(preLoadChapterModel);
        store.putString("key_preload_setting_type", content);
    }

    /**
     * Validates the stored text the same way as getChargeValueType: empty or malformed text throws
     * in JSONObject and yields a new PreLoadChapterModel with that class's own defaults.
     */
    public PreLoadChapterModel getPreloadSetting() {
        PreLoadChapterModel preLoadChapterModel = null;
        String content = "";
        content = store.getString("key_preload_setting_type", "");
        try {
            JSONObject jsonObject = new JSONObject(content);
            preLoadChapterModel = new AccountJsonConverter().fromJson(content, PreLoadChapterModel.class);
        } catch (Exception e) {
            // 内容无效时使用空配置
            preLoadChapterModel = new PreLoadChapterModel();
        }
        return  preLoadChapterModel;
    }


    public void setSubscribeCustomAmountConfig(int config) {
        store.putInt("key_subscribe_custom_amount_config", config);
    }

    /**
     * When the read subscribe time tip last showed; 0 when it never has.
     */
    public long getReadSubscribeTipsShowTime() {
        return store.getLong("key_read_subscribe_tips_show_time", 0L);
    }

    /**
     * How many times the read subscribe time tip showed on the day of its last showing.
     */
    public int getReadSubscribeTipsShowCount() {
        return store.getInt("key_read_subscribe_tips_show_count", 0);
    }

    /**
     * Local limit of pay-to-free guide showings, used when the server sends no config.
     */
    public int getPayToFreeCountLimit() {
        return store.getInt("key_pay_to_free_count_limit", 0);
    }

    /**
     * The coupon feature flag; off until stored.
     */
    public boolean isAppFeatureEnabled() {
        return store.getBoolean("key_app_feature_enabled", false);
    }

    /**
     * Whether a navigation bar colour has been stored, so a stored 0 still counts as saved.
     */
    public boolean isNavigationBarColorSaved() {
        return store.contains("key_navigation_bar_default_color");
    }

    /**
     * The ad the user last clicked; the splash page clears it ("") when its ad is clicked.
     */
    public void setLastClickAd(String ad) {
        store.putString("key_last_click_ad", ad);
    }

    /** Id of the book read last. */
    public void setLastReadBookId(String bookId) {
        store.putString("last_read_book_id", bookId);
    }

    /** The server's choice of chapter list on the download page: 1 the grouped list, else the plain one. */
    public int getDownloadListStyle() {
        // Reads from ConfigStore rather than from the store field that every other member uses.
        return com.zennora.reader.util.ConfigStore.getInt("download_list_style", 0);
    }

    /** Stores the coupon feature flag the server's switch config gives. */
    public void setAppFeatureEnabled(boolean enabled) {
        // Pairs with isAppFeatureEnabled, which reads false until this method stores a value.
        store.putBoolean("key_app_feature_enabled", enabled);
    }
}
