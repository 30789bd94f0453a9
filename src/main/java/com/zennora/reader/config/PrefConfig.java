/*
 * Wraps the app's default SharedPreferences in static getters and setters, mostly one pair per
 * key, so feature code reads and writes flags, counters, timestamps and server-sent settings
 * without handling key strings itself. Every setter writes with apply(), which updates the
 * in-memory value at once and writes to disk in the background. A few methods combine keys: the
 * privacy check and the lock-screen store check each read several values together, and
 * setChargeSuccessPoint also notifies ChargeManager. The daily rank refresh count keeps a static
 * cache keyed on DateUtil2's today tag, which resetRefreshRankCountCache clears.
 */
package com.zennora.reader.config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.presenter.ChargeManager;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.DateUtil2;

public class PrefConfig {

    /**
     * Built once, when the class loads, from the context WKRApplication.getInstance() returns at
     * that moment. Every method here shares this one instance, as do callers of getPreferences.
     */
    private static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WKRApplication.getInstance());

    /**
     * Defaults to 1 when nothing is stored, unlike most int keys here, which default to 0.
     */
    public static int getNewInstall() {
        return prefs.getInt("new_install", 1);
    }

    public static void setNewInstall(int state) {
        prefs.edit().putInt("new_install", state).apply();
    }

    /**
     * Defaults to true, so the flag reads as set on a fresh install until false is stored.
     */
    public static boolean isLoginRulesFlag() {
        return prefs.getBoolean("login_rules_flag", true);
    }

    public static boolean isRecRulesFlag() {
        return prefs.getBoolean("rec_rules_flag", false);
    }

    public static boolean isSignAc() {
        return (prefs.getBoolean("sign_ac", false));
    }

    public static boolean isNeedShowProvancy() {
        return (prefs.getBoolean("need_show_provancy", false));
    }

    /**
     * Storing true makes isPrivacyCheckPassed depend on both agreement keys, and those default to
     * false.
     */
    public static void setNeedShowProvancy(boolean value) {
        prefs.edit().putBoolean("need_show_provancy", value).apply();
    }

    /**
     * Passes whenever need_show_provancy is false. Otherwise it fails until has_agree_provancy and
     * has_agree_service_provancy have both been stored as true.
     */
    public static boolean isPrivacyCheckPassed() {
        if (!isNeedShowProvancy()) {
            return true;
        }

        if (!isHasAgreeProvancy() || !isHasAgreeServiceProvancy()) {
            return false;
        }
        return true;
    }

    public static boolean isHasAgreeProvancy() {
        return (prefs.getBoolean("has_agree_provancy", false));
    }

    /**
     * Once the notice is required, the privacy check passes only while this flag and the service
     * agreement flag are both true. Storing false for either makes it fail again.
     */
    public static void setHasAgreeProvancy(boolean value) {
        prefs.edit().putBoolean("has_agree_provancy", value).apply();
    }

    public static boolean isHasAgreeServiceProvancy() {
        return (prefs.getBoolean("has_agree_service_provancy", false));
    }

    public static void setHasAgreeServiceProvancy(boolean value) {
        prefs.edit().putBoolean("has_agree_service_provancy", value).apply();
    }

    /** Whether phone sign-in goes through the WiFi master sign-in service (the SMS code path). */
    public static boolean isWifiAuthEnabled() {
        return prefs.getBoolean("wifi_auth_enabled", false);
    }

    public static void setWifiAuthEnabled(boolean value) {
        prefs.edit().putBoolean("wifi_auth_enabled", value).apply();
    }

    /** Set while a device authorization started by a sign-in page is under way. */
    public static void setAuthPending(boolean value) {
        prefs.edit().putBoolean("auth_pending", value).apply();
    }

    /** Set while a sign-in started by a sign-in page is under way. */
    public static void setLoginPending(boolean value) {
        prefs.edit().putBoolean("login_pending", value).apply();
    }

    public static int getHttpsOn() {
        return prefs.getInt("key_https_on", 0);
    }

    public static int getOnePixStatus() {
        return prefs.getInt("key_one_pix_status", 0);
    }

    public static void setOnePixStatus(int onePixStatus) {
        prefs.edit().putInt("key_one_pix_status", onePixStatus).apply();
    }

    /**
     * Returns 0 when nothing has been stored, so a caller can test for 0 before recording the
     * first install time.
     */
    public static long getFirstInstallTime() {
        return prefs.getLong("key_first_install_time", 0);
    }

    public static void setFirstInstallTime(long time) {
        prefs.edit().putLong("key_first_install_time", time).apply();
    }

    public static int getFirstOpen() {
        return prefs.getInt("key_first_open", 0);
    }

    public static void setFirstOpen(int isFirst) {
        prefs.edit().putInt("key_first_open", isFirst).apply();
    }

    public static long getLevelTabRedDotTime() {
        return prefs.getLong("level_tab_red_dot_time", 0);
    }

    public static void setLevelTabRedDotTime(long time) {
        prefs.edit().putLong("level_tab_red_dot_time", time).apply();
    }

    public static boolean isFirstOpenReadPage() {
        return (prefs.getBoolean("key_first_open_read_page", false));
    }

    public static void setFirstOpenReadPage(boolean value) {
        prefs.edit().putBoolean("key_first_open_read_page", value).apply();
    }

    public static int getReadContentConfig() {
        return prefs.getInt("read_content_config", 0);
    }

    public static int getBookinfoUnfoldConf() {
        return prefs.getInt("bookinfo_unfold_conf", 0);
    }

    public static int getBookmallExitInterception() {
        return prefs.getInt("bookmall_exit_interception", 0);
    }

    /**
     * Defaults to 1 rather than 0 when the key has never been written.
     */
    public static int getDefaultGoFragmentConf() {
        return prefs.getInt("default_go_fragment_conf", 1);
    }

    public static int getDownloadAutoAddShelf() {
        return prefs.getInt("download_auto_add_shelf", 0);
    }

    public static String getOpenId() {
        return prefs.getString("key_open_id", "");
    }

    public static String getLockscreenMallStyle() {
        return prefs.getString("key_lockscreen_mall_style", "");
    }

    public static String getLockscreenMallAbid() {
        return prefs.getString("key_lockscreen_mall_abid", "");
    }

    public static String getLockscreenMallKey() {
        return prefs.getString("key_lockscreen_mall_key", "");
    }

    public static int getLockscreenMallOn() {
        return prefs.getInt("key_lockscreen_mall_on", 0);
    }

    /** Keeps the lock-screen book store part of the server's config. */
    public static void setLockscreenMall(int on, String style, String abid, String key, int showMax) {
        // Writes all five keys through one editor, so a single apply() publishes them together and
        // isLockscreenMallAvailable never sees old and new style, abid and key mixed. The show
        // count, the show tag and the local setting switch are separate keys that this call leaves
        // as they are.
        prefs.edit().putInt("key_lockscreen_mall_on", on).putString("key_lockscreen_mall_style", style)
                .putString("key_lockscreen_mall_abid", abid).putString("key_lockscreen_mall_key", key)
                .putInt("key_lockscreen_mall_show_max", showMax).apply();
    }

    public static int getLockscreenMallSettingOn() {
        return prefs.getInt("key_lockscreen_mall_setting_on", 0);
    }

    /**
     * isLockscreenMallAvailable passes only when this stored value is exactly 1; its default is 0.
     */
    public static void setLockscreenMallSettingOn(int lockscreen_mall_setting_on) {
        prefs.edit().putInt("key_lockscreen_mall_setting_on", lockscreen_mall_setting_on).apply();
    }

    public static int getLockscreenMallShowMax() {
        return prefs.getInt("key_lockscreen_mall_show_max", 0);
    }

    public static int getLockscreenMallShowCount() {
        return prefs.getInt("key_lockscreen_mall_show_count", 0);
    }

    public static void setLockscreenMallShowCount(int lockscreen_mall_show_count) {
        prefs.edit().putInt("key_lockscreen_mall_show_count", lockscreen_mall_show_count).apply();
    }

    public static long getLockscreenMallShowTag() {
        return prefs.getLong("key_lockscreen_mall_show_tag", 0);
    }

    public static void setLockscreenMallShowTag(long time) {
        prefs.edit().putLong("key_lockscreen_mall_show_tag", time).apply();
    }

    public static int getLoginTipsDayN() {
        return prefs.getInt("key_login_tips_day_n", 0);
    }

    /**
     * Defaults to 1 when never stored.
     */
    public static int getRecommendSettingLocalState2() {
        return prefs.getInt("key_recommend_setting_local_state2", 1);
    }

    public static void setRecommendSettingLocalState2(int state) {
        prefs.edit().putInt("key_recommend_setting_local_state2", state).apply();
    }

    /**
     * Returns -1 when never stored, which a caller can tell apart from a stored page id of 0.
     */
    public static int getCouponFitBookPageId() {
        return prefs.getInt("coupon_fit_book_page_id", -1);
    }

    public static void setCouponFitBookPageId(int pageId) {
        prefs.edit().putInt("coupon_fit_book_page_id", pageId).apply();
    }

    //推送提示延迟
    public static int getPushConfigDelay() {
        return prefs.getInt("push_config_delay_ab549", 0);
    }

    //推送新配置生效的时长
    public static int getPushConfigDuration() {
        return prefs.getInt("push_config_duration_ab549", 0);
    }

    //推送新配置的状态
    public static int getPushConfigStatus() {
        return prefs.getInt("push_config_status_ab549", 0);
    }

    public static long getAuthAutoSuccessTimeAb549() {
        return prefs.getLong("auth_auto_success_time_ab549", 0L);
    }

    //是否需要请求权限
    public static void setNeedRequestPermission(boolean value) {
        prefs.edit().putBoolean("need_request_permission", value).apply();
    }

    public static int getReadReportConf() {
        return prefs.getInt("read_report_conf", 0);
    }

    public static boolean isBatchSubscribeVipTipsDialogNeverShow() {
        return prefs.getBoolean("batch_subscribe_vip_tips_dialog_never_show", false);
    }

    public static void setBatchSubscribeVipTipsDialogNeverShow(boolean value) {
        prefs.edit().putBoolean("batch_subscribe_vip_tips_dialog_never_show", value).apply();
    }

    public static int getBatchSubscribeVipTipsDialogShowTimes() {
        return prefs.getInt("batch_subscribe_vip_tips_dialog_show_times", 0);
    }

    public static void setBatchSubscribeVipTipsDialogShowTimes(int times) {
        prefs.edit().putInt("batch_subscribe_vip_tips_dialog_show_times", times).apply();
    }

    public static int getPushConfigStatusAb545() {
        return prefs.getInt("push_config_status_ab545", 0);
    }

    /**
     * 首次选择性别
     */
    public static boolean isHasShowSexSelect() {
        return (prefs.getBoolean("key_has_show_sex_select", false));
    }

    /**
     * 首次选择性别
     */
    public static void setHasShowSexSelect(boolean value) {
        prefs.edit().putBoolean("key_has_show_sex_select", value).apply();
    }

    /**
     * 是否任何页面可选择性别
     */
    public static int getSexSelectAnywhere() {
        return prefs.getInt("key_sex_select_anywhere", 0);
    }

    public static void setShowReadbookRightInterceptionViewTimes(int times) {
        prefs.edit().putInt("key_show_readbook_right_interception_view_times", times).apply();
    }

    public static int getShowReadbookCenterInterceptionViewTimes() {
        return prefs.getInt("key_show_readbook_center_interception_view_times", 0);
    }

    public static void setShowReadbookCenterInterceptionViewTimes(int times) {
        prefs.edit().putInt("key_show_readbook_center_interception_view_times", times).apply();
    }

    public static String getShuzilmId() {
        return prefs.getString("key_shuzilm_id", "");
    }

    public static void setShuzilmId(String shuzilmId) {
        prefs.edit().putString("key_shuzilm_id", shuzilmId).apply();
    }

    /**
     * Returns true only when three checks pass in order: mall_on is 1 or more, style, abid and key
     * are all non-empty, and setting_on equals exactly 1. Example: mall_on 1 with all three
     * strings set but setting_on still at its default 0 gives false. Only after
     * setLockscreenMallSettingOn(1) is stored does the same data give true.
     */
    public static boolean isLockscreenMallAvailable() {
        String style = getLockscreenMallStyle();
        String abid = getLockscreenMallAbid();
        String key = getLockscreenMallKey();
        int mall_on = getLockscreenMallOn();
        int setting_on = getLockscreenMallSettingOn();
        // The log runs before any check, so every call logs the five values whatever the result.
        LogUtil.debug("lock", "style:" + style + " abid:" + abid + " key:" + key + " mall_on:" + mall_on + " setting_on:" + setting_on);
        if (mall_on < 1) {
            return false;
        }

        if (TextUtils.isEmpty(style) || TextUtils.isEmpty(abid) || TextUtils.isEmpty(key)) {
            return false;
        }

        // 本地控制关闭
        if (setting_on != 1) {
            return false;
        }

        return true;
    }

    public static void setChargeSuccessPoint(int num) {
        // The value is stored before ChargeManager is told. apply() changes the in-memory map
        // before returning, so a getChargeSuccessPoint call made during the update already reads
        // num.
        prefs.edit().putInt("charge_success_point", num).apply();
        ChargeManager.getInstance().updateChargeSuccessPoint(num);
    }

    public static int getChargeSuccessPoint() {
        return prefs.getInt("charge_success_point", 0);
    }

    /**
     * -1 marks the cache as empty; getTodayRefreshRankCount reloads from prefs whenever it sees
     * this value.
     */
    private static int cachedRefreshRankCount = -1;
    /**
     * The today tag that cachedRefreshRankCount was loaded for; it is 0 until the first load.
     */
    private static long cachedRankDateTag = 0;

    /**
     * getTodayRefreshRankCount compares this stored tag with today's tag. When they differ, it
     * treats the stored count as belonging to an earlier day.
     */
    public static void setRefreshRankTag(long dateTag) {
        prefs.edit().putLong("refresh_rank_tag", dateTag).apply();
    }

    public static long getRefreshRankTag() {
        return prefs.getLong("refresh_rank_tag", 0L);
    }

    /**
     * Example: the cache is empty, the stored count is 3 and the stored tag differs from today's.
     * The count is read as 3, then zeroed, today's tag is cached and 0 is returned. Later calls
     * the same day return the cached value without reading prefs.
     */
    public static int getTodayRefreshRankCount() {
        long todayTag = DateUtil2.getTodayTag();
        // Reloads on the first call, after resetRefreshRankCountCache, or once the day tag has
        // moved on since the last load. Otherwise the cached value is returned as it is.
        if (cachedRefreshRankCount == -1 || todayTag != cachedRankDateTag) {
            //重新赋值
            cachedRefreshRankCount = prefs.getInt("key_refresh_rank_count", 0);
            long storedTag = getRefreshRankTag();
            // Only the cached value is zeroed. The stored count and tag stay unchanged, so
            // getRefreshRankCount still returns the stored number until a setter writes a new one.
            if (todayTag != storedTag) {
                //重置count
                cachedRefreshRankCount = 0;
                LogUtil.debug("rank", "date changed, storetag:" + storedTag + " todayTag:" + todayTag + " refresh_rank_count:" + cachedRefreshRankCount + " refresh_rank_count_tag:" + cachedRankDateTag);
            }

            // Recording today's tag keeps later calls on the same day on the cached path.
            cachedRankDateTag = todayTag;
        }

        return cachedRefreshRankCount;
    }

    /**
     * Reads the raw stored count with no date check, unlike getTodayRefreshRankCount.
     */
    public static int getRefreshRankCount() {
        return prefs.getInt("key_refresh_rank_count", 0);
    }

    /**
     * Leaves the cache alone. Call resetRefreshRankCountCache after it if getTodayRefreshRankCount
     * should see the new value on the same day.
     */
    public static void setRefreshRankCount(int count) {
        prefs.edit().putInt("key_refresh_rank_count", count).apply();
    }

    public static void resetRefreshRankCountCache() {
        cachedRefreshRankCount = -1;
    }

    /**
     * Uses one key per task id; for example, task 7 uses level_task_guide_7. It defaults to true,
     * so every task reads as needing its guide until false is stored for it.
     */
    public static boolean isLevelTaskGuide(int taskId) {
        return (prefs.getBoolean("level_task_guide_" + taskId, true));
    }

    public static void setLevelTaskGuide(int taskId, boolean value) {
        prefs.edit().putBoolean("level_task_guide_" + taskId, value).apply();
    }

    /**
     * Returns the shared instance itself, so edits made through it change the same keys these
     * accessors read.
     */
    public static SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Each last-read key is written by its own setter with its own apply(). A reader between two
     * setter calls can therefore see a new start time next to an old end time, chapter or book.
     */
    public static void setLastReadStartTime(long time) {
        prefs.edit().putLong("last_read_start_time", time).apply();
    }

    public static long getLastReadStartTime() {
        return prefs.getLong("last_read_start_time", 0l);
    }

    public static void setLastReadEndTime(long time) {
        prefs.edit().putLong("last_read_end_time", time).apply();
    }

    public static long getLastReadEndTime() {
        return prefs.getLong("last_read_end_time", 0l);
    }

    public static void setLastReadChapterId(int chapterId) {
        prefs.edit().putInt("last_read_chapter_id", chapterId).apply();
    }

    public static int getLastReadChapterId() {
        return prefs.getInt("last_read_chapter_id", 0);
    }

    public static void setLastReadChapterCount(int chapterCount) {
        prefs.edit().putInt("last_read_chapter_count", chapterCount).apply();
    }

    public static int getLastReadChapterCount() {
        return prefs.getInt("last_read_chapter_count", 0);
    }

    public static void setLastOpenBookId(int bookId) {
        prefs.edit().putInt("last_open_book_id", bookId).apply();
    }

    public static int getLastOpenBookId() {
        return prefs.getInt("last_open_book_id", 0);
    }

    public static void setSignAc(boolean value) {
        prefs.edit().putBoolean("sign_ac", value).apply();
    }

    public static int getWifiKeepNum() {
        return prefs.getInt("wifi_keep_num", 0);
    }

    public static void setWifiKeepNum(int value) {
        prefs.edit().putInt("wifi_keep_num", value).apply();
    }

    public static long getWifiKeepTime() {
        return prefs.getLong("wifi_keep_time", 0);
    }

    public static void setWifiKeepTime(long value) {
        prefs.edit().putLong("wifi_keep_time", value).apply();
    }

    public static int getLiteWifiKeepNum() {
        return prefs.getInt("lite_wifi_keep_num", 0);
    }

    public static void setLiteWifiKeepNum(int value) {
        prefs.edit().putInt("lite_wifi_keep_num", value).apply();
    }

    public static long getLiteWifiKeepTime() {
        return prefs.getLong("lite_wifi_keep_time", 0);
    }

    public static void setLiteWifiKeepTime(long value) {
        prefs.edit().putLong("lite_wifi_keep_time", value).apply();
    }

    public static int getRefreshBookNum() {
        return prefs.getInt("refresh_book_num", 0);
    }

    /**
     * 屏灭可刷时间
     */
    public static int getScreenOffBookRecTime() {
        return prefs.getInt("key_screen_off_book_rec_time", 0);
    }

    /**
     * 屏灭可刷时间
     */
    public static void setScreenOffBookRecTime(int minute) {
        prefs.edit().putInt("key_screen_off_book_rec_time", minute).apply();
    }

    /**
     * 屏灭书城可刷新最大次数
     */
    public static int getScreenOffBookRecMaxTime() {
        // Returns -1 when never stored, so an unset limit can be told apart from a stored limit of
        // 0.
        return prefs.getInt("key_screen_off_book_rec_max_time", -1);
    }

    /**
     * 屏灭书城可刷新最大次数
     */
    public static void setScreenOffBookRecMaxTime(int maxTime) {
        prefs.edit().putInt("key_screen_off_book_rec_max_time", maxTime).apply();
    }

    public static long getScreenOffBookRecTimestamp() {
        return prefs.getLong("key_screen_off_book_rec_timestamp", 0L);
    }

    public static void setScreenOffBookRecTimestamp(long recTimestamp) {
        prefs.edit().putLong("key_screen_off_book_rec_timestamp", recTimestamp).apply();
    }


    public static int getHasRefreshBookNum() {
        return prefs.getInt("has_refresh_book_num", 0);
    }

    public static void setHasRefreshBookNum(int value) {
        prefs.edit().putInt("has_refresh_book_num", value).apply();
    }

    /**
     * The value is stored as an int and widened to long on return. It must be written with putInt,
     * because SharedPreferences.getInt throws ClassCastException when the key holds a long.
     */
    public static long getSyncRetryBookStatus() {
        return prefs.getInt("sync_retry_book_status", 0);
    }

    public static String getXClientId() {
        return prefs.getString("x_client_id", "");
    }
    public static void setXClientId(String xClientId) {
        prefs.edit().putString("x_client_id", xClientId).apply();
    }

    /**
     * 1 when opening a book's detail page also sends the detail request at once (the page is then
     * told "has_request"); 0 by default.
     */
    public static int getDetailRequestSwitch() {
        return prefs.getInt("detail_request_switch", 0);
    }

    /** How many times the subscribe guide (buy anyway, as a VIP?) was shown. */
    public static int getSubscribeGuideShowCount() {
        return prefs.getInt("subscribe_guide_show_count", 0);
    }

    public static void setSubscribeGuideShowCount(int count) {
        prefs.edit().putInt("subscribe_guide_show_count", count).apply();
    }

    /** True once the user confirmed the subscribe guide; it is not shown again. */
    public static boolean isSubscribeGuideConfirmed() {
        return prefs.getBoolean("subscribe_guide_confirmed", false);
    }

    public static void setSubscribeGuideConfirmed(boolean confirmed) {
        prefs.edit().putBoolean("subscribe_guide_confirmed", confirmed).apply();
    }


    /** 1 when downloading a book from its detail page also puts it on the shelf. */
    public static int getDownloadAddShelf() {
        return prefs.getInt("download_add_shelf", 0);
    }

    /**
     * How a book's description expands on its detail page: 1 shows it whole from the start (the
     * switch shows the copyright lines), 0 (the default) shows three lines until tapped.
     */
    public static int getProfileExpandMode() {
        return prefs.getInt("profile_expand_mode", 0);
    }

    /** How often the shelf's VIP guide dialog was shown. */
    public static int getVipGuideShowCount() {
        return prefs.getInt("vip_guide_show_count", 0);
    }

    public static void setVipGuideShowCount(int count) {
        prefs.edit().putInt("vip_guide_show_count", count).apply();
    }

    /** True once the user followed the shelf's VIP guide. */
    public static boolean isVipGuideClicked() {
        return prefs.getBoolean("vip_guide_clicked", false);
    }

    public static void setVipGuideClicked(boolean clicked) {
        prefs.edit().putBoolean("vip_guide_clicked", clicked).apply();
    }
}
