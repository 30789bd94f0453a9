/*
 * Typed read and write access to the app's persisted settings and counters, built on Android
 * SharedPreferences and spread over several named preference files. Most accessors go through four
 * primitives. putPrefValue and getPrefValueFromFile open a named file on each call, and
 * savePrefValue and getPrefValue fix that file to configFile. The Java type of the value or of the
 * default picks the typed SharedPreferences call, so a key must keep one boxed type across its
 * getter and setter. Many accessors fetch the context from WKRApplication.getInstance() and return
 * a fixed fallback when it is null. Several groups keep a saved time plus a count compared by
 * local calendar day, and others keep JSON lists parsed with Gson or AccountJsonConverter.
 */
package com.zennora.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.novel.reader.lian.R;
import com.zennora.openapi.common.utils.Md5Util;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReadBubbleBookLimitConfigBean;
import com.zennora.reader.bean.ReadBubbleShowConfigBean;
import com.zennora.reader.bean.ReadChapterCountInfoBean;
import com.zennora.reader.json.AccountJsonConverter;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Reader app preferences storage and retrieval.
 * <p>
 * Preference files:
 * - Reader_Config: Main configuration (configFile)
 * - file_free_fake_pay_pop: Free fake pay popup (freeFakePayPopFile)
 * - file_local_push: Local push notifications (localPushFile)
 * - file_app_opt: App optimization settings (appOptFile)
 * - file_shortcuts_menu: Shortcuts menu (shortcutsMenuFile)
 * - file_feed_ad: Feed advertisements (feedAdFile)
 */
public class ReaderPrefs {

    /**
     * Name of the main preference file. savePrefValue and getPrefValue use it, and the few
     * accessors that pass it to getPrefValueFromFile by name reach the same file.
     */
    public static String configFile = "Reader_Config";
    /**
     * Shared converter used by the methods that keep beans as JSON: discover info, the read-bubble
     * lists and the chapter counts. getAuthAdBackUp builds its own instance instead of using this
     * one.
     */
    public static AccountJsonConverter jsonConverter = new AccountJsonConverter();
    /**
     * One Gson instance, used to parse the list-valued preferences through TypeToken and to write
     * the reward book id list back as JSON.
     */
    public static Gson gson = new Gson();

    /**
     * Names of the other preference files. Each one is passed as prefsName to putPrefValue or
     * getPrefValueFromFile, so a key written to one file is invisible to a read from another and
     * returns that read's default.
     */
    public static String freeFakePayPopFile = "file_free_fake_pay_pop";
    public static String localPushFile = "file_local_push";
    public static String appOptFile = "file_app_opt";
    public static String shortcutsMenuFile = "file_shortcuts_menu";
    public static String feedAdFile = "file_feed_ad";

    /**
     * Key of the first-run flag. It is private, so only setFirstRunningApp and isFirstRunningApp
     * touch it, and the read defaults to true, so a fresh install reports a first run.
     */
    private static String firstRunningKey = "key_is_first_running_app";
    /**
     * Process-wide cache filled by the first successful parse in getCommentBookIds. Null means not
     * parsed yet, nothing stored, or a failed parse; each of these makes the next call read the
     * file again.
     */
    private static List<Integer> commentBookIds = null;
    /**
     * In-memory copy of the last tag written by updateActivityOpenTimeTag. It starts at 0 in each
     * process and is used only to skip writing a tag that was just written.
     */
    private static long lastActivityOpenTimeTag = 0L;

    /**
     * Saves a value in the main configuration file.
     *
     * @param key_  The key corresponding to the value to be stored
     * @param value the data to be stored (Only String, Integer, Boolean, Float and Long objects are
     *              processed. For other object types, the value is converted to a string using its
     *              toString() method)
     */
    public static void savePrefValue(Context context, String key_, Object value) {
        // Passes configFile to putPrefValue, so the write is applied through EditorCompat, and a
        // null value writes nothing and leaves the old value.
        putPrefValue(context, configFile, key_, value);
    }

    /**
     * The parameter order is (editor, value, key), the reverse of putEditorValue's (editor, key,
     * value). A null value is written as "", so the key is overwritten instead of keeping its old
     * text.
     */
    private static void putEditorString(final SharedPreferences.Editor editor, final String value, String string2) {
        putEditorValue(editor, string2, value == null ? "" : value);
    }

    /**
     * Only stages writes in the caller's editor; nothing reaches the file until the caller applies
     * the editor, for example with applyEditor. A null bean leaves the editor untouched, while a
     * null screen getter stores "" under its key.
     */
    public static void putAdScreens(SharedPreferences.Editor editor, ConfigRespBean.AdTaiChi adTaiChi) {
        if (adTaiChi != null) {
            // Each getScreen_N result goes to key_ad_screen_N, for N from 1 to 14, and the
            // fourteen lines are independent; adding a screen needs another line here.
            ReaderPrefs.putEditorString(editor, adTaiChi.getScreen_1(), "key_ad_screen_1");
            ReaderPrefs.putEditorString(editor, adTaiChi.getScreen_2(), "key_ad_screen_2");
            ReaderPrefs.putEditorString(editor, adTaiChi.getScreen_3(), "key_ad_screen_3");
            ReaderPrefs.putEditorString(editor, adTaiChi.getScreen_4(), "key_ad_screen_4");
            ReaderPrefs.putEditorString(editor, adTaiChi.getScreen_5(), "key_ad_screen_5");
            ReaderPrefs.putEditorString(editor, adTaiChi.getScreen_6(), "key_ad_screen_6");
            ReaderPrefs.putEditorString(editor, adTaiChi.getScreen_7(), "key_ad_screen_7");
            ReaderPrefs.putEditorString(editor, adTaiChi.getScreen_8(), "key_ad_screen_8");
            ReaderPrefs.putEditorString(editor, adTaiChi.getScreen_9(), "key_ad_screen_9");
            ReaderPrefs.putEditorString(editor, adTaiChi.getScreen_10(), "key_ad_screen_10");
            ReaderPrefs.putEditorString(editor, adTaiChi.getScreen_11(), "key_ad_screen_11");
            ReaderPrefs.putEditorString(editor, adTaiChi.getScreen_12(), "key_ad_screen_12");
            ReaderPrefs.putEditorString(editor, adTaiChi.getScreen_13(), "key_ad_screen_13");
            ReaderPrefs.putEditorString(editor, adTaiChi.getScreen_14(), "key_ad_screen_14");
        }
    }

    /**
     * Saves a value in the given preference file.
     *
     * @param context
     * @param prefsName file name of SharedPreferences
     * @param key_      The key corresponding to the value to be stored
     * @param value     the data to be stored (Only String, Integer, Boolean, Float and Long objects are
     *                  processed. For other object types, the value is converted to a string using its
     *                  toString() method)
     */
    public static void putPrefValue(Context context, String prefsName, String key_, Object value) {
        // Set up the preference file to be operated on
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, context.MODE_PRIVATE).edit();

        // A null value writes nothing and removes nothing, so a stored value cannot be cleared
        // through this method. Clearing needs removeEditorKey on an editor from editorFor,
        // followed by applyEditor.
        if (value == null) return;

        // The branches follow the types SharedPreferences can hold. A Double 2.5, for instance,
        // falls through to the last branch and is stored as the text "2.5".
        if (value instanceof String) {
            editor.putString(key_, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key_, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key_, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key_, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key_, (Long) value);
        } else {
            // Any other type, such as Double, Short or a bean, is stored through toString().
            // Reading it back later with a non-String default makes SharedPreferences throw
            // ClassCastException.
            editor.putString(key_, value.toString());
        }

        // Hands the staged change to EditorCompat, which prefers the asynchronous apply() and
        // falls back to the blocking commit() only when apply cannot be invoked.
        EditorCompat.apply(editor);
    }

    /**
     * Reads a value from the main configuration file.
     *
     * @param key_        The preference key to query
     * @param defaltValue The default value; its type selects the getter (String, Integer, Boolean,
     *                    Float or Long). For any other type null is returned.
     * @return The stored value, or the default value if it does not exist
     */
    public static Object getPrefValue(Context context, String key_, Object defaltValue) {
        return getPrefValueFromFile(context, configFile, key_, defaltValue);
    }

    /**
     * Reads a value from the given preference file.
     *
     * @param context
     * @param prefsName   file name of SharedPreferences
     * @param key_        The preference key to query
     * @param defaltValue The default value; its type selects the getter (String, Integer, Boolean,
     *                    Float or Long). For any other type null is returned.
     * @return The stored value, or the default value if it does not exist
     */
    public static Object getPrefValueFromFile(Context context, String prefsName, String key_, Object defaltValue) {
        // Set up the preference file to be operated on
        SharedPreferences sp = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
        // The default's runtime class picks the getter, so an Integer default reads with getInt.
        // If the key was written with another type, SharedPreferences throws ClassCastException
        // rather than returning the default.
        if (defaltValue instanceof String) {
            return sp.getString(key_, (String) defaltValue);
        } else if (defaltValue instanceof Integer) {
            return sp.getInt(key_, (Integer) defaltValue);
        } else if (defaltValue instanceof Boolean) {
            return sp.getBoolean(key_, (Boolean) defaltValue);
        } else if (defaltValue instanceof Float) {
            return sp.getFloat(key_, (Float) defaltValue);
        } else if (defaltValue instanceof Long) {
            return sp.getLong(key_, (Long) defaltValue);
        }
        // A null default or any other type, such as Double, ends here with null. Callers that
        // unbox the result with (int) or (Integer) would then throw NullPointerException, so every
        // caller in this class passes a boxed Integer, Long, Boolean or String default.
        return null;
    }

    /**
     * Store a value in the specified preferences editor without applying it.
     * Supports String, Integer, Boolean, Float, and Long values; other objects are stored
     * through toString().
     *
     * @param editor The SharedPreferences.Editor object
     * @param key_   The preference key to store the value under
     * @param value  The value to store (data type depends on the value's class)
     */
    public static SharedPreferences.Editor putEditorValue(SharedPreferences.Editor editor, String key_, Object value) {
        // Unlike putPrefValue this never applies. It returns the same editor so several puts can
        // be chained before a single apply.
        if (value == null)
            return editor;
        if (value instanceof String) {
            editor.putString(key_, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key_, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key_, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key_, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key_, (Long) value);
        } else {
            // Same fallback as putPrefValue: types that are none of the five above go in as their
            // toString() text.
            editor.putString(key_, value.toString());
        }
        return editor;
    }

    /**
     * Calls SharedPreferences.Editor.apply() through reflection when it can be found,
     * falling back to commit() otherwise.
     */
    private static class EditorCompat {
        /**
         * Resolved once, when the nested class is first used. If the method cannot be found it
         * stays null, and every later call goes straight to commit().
         */
        private static final Method applyMethod = findApplyMethod();

        /**
         * Find the apply() method using reflection
         *
         * @return The apply() method, or null if not available
         */
        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                // getMethod searches public methods only, including inherited ones; a
                // NoSuchMethodException leaves applyMethod null.
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        /**
         * Apply the editor changes using apply() if available, otherwise commit()
         *
         * @param editor The SharedPreferences.Editor to apply
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    // apply() updates the in-memory map at once and writes the file in the
                    // background, so a getter called right after this already sees the new value.
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                // Fall through to commit()
            } catch (IllegalAccessException e2) {
                // Fall through to commit()
            } catch (InvocationTargetException e3) {
                // Fall through to commit()
            }
            // apply() not available or failed, use commit() as fallback
            editor.commit();
        }
    }

    /**
     * Applies the editor's changes; does nothing for a null editor.
     *
     * @param editor The SharedPreferences.Editor to apply.
     */
    public static void applyEditor(final SharedPreferences.Editor editor) {
        // Tolerates a null editor, unlike EditorCompat.apply. It calls apply() directly, without
        // reflection or a commit fallback.
        if (editor == null) return;
        editor.apply();
    }

    /**
     * Opens the named file in private mode and returns a new editor. Changes stay staged until the
     * editor is applied, for example with applyEditor.
     */
    public static SharedPreferences.Editor editorFor(Context context, String str) {
        return context.getSharedPreferences(str, context.MODE_PRIVATE).edit();
    }

    public static SharedPreferences.Editor clearEditor(SharedPreferences.Editor editor) {
        // On apply, SharedPreferences runs the clear before any puts staged in the same editor,
        // whatever order the calls were made in, so chaining putEditorValue after this keeps the
        // new keys.
        editor.clear();
        return editor;
    }

    public static SharedPreferences.Editor removeEditorKey(SharedPreferences.Editor editor, String str) {
        // Stages the removal of one key and returns the editor, so it can be chained with other
        // puts before a single apply.
        editor.remove(str);
        return editor;
    }

    /** 0 for the main server environment, else the alternative one. */
    public static int getServerEnv() {
        // Reads through WKRApplication.get() instead of getInstance() and has no null check. The
        // (Integer) cast matches the Integer default 0.
        return (Integer) getPrefValue(WKRApplication.get(), "server_env", 0);
    }

    public static int getBatchSubscribeProgress() {
        // Default 2 when nothing is stored. There is no null check here, so a null application
        // instance fails inside getSharedPreferences.
        return (Integer) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "key_batch_subscribe_progress", 2);
    }

    /** 1 when the account tab offers the sex choice (from the account info). */
    public static int getSetSexShow() {
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_set_sex_show", 0);
    }

    public static void setSetSexShow(int val) {
        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_set_sex_show", val);
    }

    /** When the benefit activity entry was last tapped, in ms. */
    public static long getBenefitActivityClickTime() {
        // Stored as a Long with a 0L default. Writing this key anywhere with an int would make
        // this (Long) read throw ClassCastException.
        return (Long) getPrefValue(WKRApplication.getInstance(), "key_benefit_activity_click_time", 0L);
    }

    public static void setBenefitActivityClickTime(long val) {
        // The long parameter boxes to Long, which selects putLong and keeps the key's type
        // matching getBenefitActivityClickTime.
        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_benefit_activity_click_time", val);
    }

    public static void setBatchSubscribeProgress(int val) {
        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_batch_subscribe_progress", val);
    }

    /**
     * Returns 0 without an application instead of failing inside getSharedPreferences; the stored
     * default is also 0, so callers cannot tell the two cases apart.
     */
    public static int getAdLoaderType() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_ad_loader_type",0);
    }


    /**
     * Gives "" both without an application and when nothing is stored.
     */
    public static String getAdFilter() {
        if(WKRApplication.getInstance() == null){
            return "";
        }

        return (String) getPrefValue(WKRApplication.getInstance(), "key_ad_filter","");
    }

    /**
     * Skipped silently without an application. A null val is ignored by putPrefValue and leaves
     * the old filter in place.
     */
    public static void setAdFilter(String val) {
        if(WKRApplication.getInstance() != null){
            savePrefValue(WKRApplication.getInstance(), "key_ad_filter",val);
        }
    }

    public static String getAccessAdIps() {
        // Reads the stored comma-joined list and maps one exact built-in value to "", so callers
        // see it as not configured.
        String returnIp= (String) getPrefValue(WKRApplication.getInstance(), "key_access_ad_ips","");
        //内置ip替换为空字符串
        String IP1 = "http://203.0.113.1/";
        String IP2 = "http://203.0.113.2/";
        String IP3 = "http://203.0.113.3/";
        // Exact string equality on the three built-in entries joined by "," in this order. The
        // same entries in another order, with spaces, or as a subset are returned unchanged.
        if ((IP1+","+IP2+","+IP3).equals(returnIp)) {
            returnIp = "";
        }
        return returnIp;
    }

    public static String getAccessIp() {
        // Returned as stored, with no built-in value replaced, unlike getAccessAdIp and
        // getAccessAdIps.
        return (String) getPrefValue(WKRApplication.getInstance(), "key_access_ip","");
    }

    public static String getAccessAdIp() {
        String returnIp= (String) getPrefValue(WKRApplication.getInstance(), "key_access_ad_ip","");
        //内置ip替换为空字符串
        String IP = "http://203.0.113.1/";
        // Only an exact match with the single built-in entry becomes "". Any other stored text,
        // including a list that contains that entry, passes through unchanged.
        if (IP.equals(returnIp)) {
            returnIp = "";
        }
        return returnIp;
    }

    public static String getFixChannelInfo() {
        if(WKRApplication.getInstance() == null){
            return "";
        }

        return (String) getPrefValue(WKRApplication.getInstance(), "key_fix_channel_info","");
    }

    public static long getUpdateAccessIpConfigDayTime() {
        // (long)0 boxes to Long, so the getLong branch runs. There is no null check on the
        // application here.
        return (Long)getPrefValue(WKRApplication.getInstance(), "key_update_access_ip_config_day_time",(long)0);
    }

    /**
     * 36 is both the no-application fallback and the stored default, so callers get the same slot
     * id in either case.
     */
    public static int getRemoveAdRewardSlotId() {
        if(WKRApplication.getInstance() == null){
            return 36;
        }
        return (Integer)getPrefValue(WKRApplication.getInstance(), "key_remove_ad_reward_slot_id",36);
    }

    /**
     * Same fallback pattern as getRemoveAdRewardSlotId: 36 without an application and 36 when the
     * key is unset.
     */
    public static int getUnlockUnboughtChapterRewardSlotId() {
        if(WKRApplication.getInstance() == null){
            return 36;
        }

        return (Integer)getPrefValue(WKRApplication.getInstance(), "key_unlock_unbought_chapter_reward_slot_id",36);
    }
    /**
     * Returns 0 without an application but 2 when an application exists and nothing is stored, so
     * the two fallbacks differ.
     */
    public static int getQuitAppDialogAdTimes() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer)getPrefValue(WKRApplication.getInstance(), "key_quit_app_dialog_ad_times",2);
    }
    public static int getQuitAppDialogAb() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer)getPrefValue(WKRApplication.getInstance(), "key_quit_app_dialog_ab",0);
    }
    /**
     * The default 1800 applies only when the key is absent and an application exists; without one
     * the result is 0.
     */
    public static int getQuitAppAdDialogInterval() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer)getPrefValue(WKRApplication.getInstance(), "key_quit_app_ad_dialog_interval",1800);
    }
    /**
     * Like getQuitAppDialogAdTimes: 0 without an application, 2 when unset.
     */
    public static int getQuitAppDialogTimes() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer)getPrefValue(WKRApplication.getInstance(), "key_quit_app_dialog_times",2);
    }

    /**
     * The key is the prefix followed by the id as given, so id "105" reads book_first_open_105.
     * The default true means a book never recorded counts as opened for the first time.
     */
    public static boolean isBookFirstOpen(String id) {
        return (Boolean)getPrefValue(WKRApplication.getInstance(), "book_first_open_" + id,true);
    }

    public static void setBookFirstOpen(String id,boolean bool) {
        // Writes the same per-book key. Every book gets its own entry and nothing here removes old
        // ones.
        savePrefValue(WKRApplication.getInstance(), "book_first_open_" + id, bool);
    }

    /**
     * 1 both without an application and when the key is unset.
     */
    public static int getWebviewValidate() {
        if(WKRApplication.getInstance() == null){
            return 1;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_is_webview_validate",1);
    }

    /**
     * The same fallback page address is used without an application and as the stored default.
     */
    public static String getUnRegisterAccountUrl() {
        if(WKRApplication.getInstance() == null){
            return "https://account.example/static/readNew/vueProd/static/logout.html";
        }
        return (String) getPrefValue(WKRApplication.getInstance(), "key_un_register_account_url","https://account.example/static/readNew/vueProd/static/logout.html");
    }

    /**
     * Same fallback page as getUnRegisterAccountUrl, under its own key, so the two can be
     * configured apart.
     */
    public static String getPermissionUnregisterAccountUrl() {
        if(WKRApplication.getInstance() == null){
            return "https://account.example/static/readNew/vueProd/static/logout.html";
        }
        return (String) getPrefValue(WKRApplication.getInstance(), "key_permission_unregister_account_url","https://account.example/static/readNew/vueProd/static/logout.html");
    }

    public static void setWebviewUserAgent(String val) {
        // Null or empty agents are dropped before anything else, so this setter can never replace
        // a stored agent with an empty one.
        if(TextUtils.isEmpty(val)){
            return;
        }

        if(WKRApplication.getInstance() ==  null) return;

        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_webview_user_agent", val);
    }

    /**
     * "" both without an application and before setWebviewUserAgent has stored a non-empty value.
     */
    public static String getWebviewUserAgent() {
        if(WKRApplication.getInstance() == null){
            return "";
        }

        return (String) getPrefValue(WKRApplication.getInstance(), "key_webview_user_agent","");
    }


    public static int getRewardvideoClosingBtnTime() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }


        // Int with default 0; the same 0 is returned without an application.
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_rewardvideo_closing_btn_time",0);
    }

    public static void setAdPageSingleSizeType(int adPageSingleSizeType) {
        // No application check here, so a null instance fails inside putPrefValue's
        // getSharedPreferences call.
        savePrefValue(WKRApplication.getInstance(), "key_ad_page_single_size_type", adPageSingleSizeType);
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getRewardvideoShowClosingFre() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_rewardvideo_show_closing_fre",0);
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getBookbannerAdIndex() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_bookbanner_ad_index",0);
    }

    /**
     * The slot-id setters below all write into configFile and skip silently without an
     * application. Only the splash slot has a reader in this class, getSplashSlotId.
     */
    public static void setSdkRewardvideoAutoSlotId(int slotId) {
        if(WKRApplication.getInstance() != null){
            savePrefValue(WKRApplication.getInstance(), "key_sdk_rewardvideo_auto_slot_id",slotId);
        }
    }

    public static void setSdkBookbannerSlotId(int slotId) {
        if(WKRApplication.getInstance() != null){
            savePrefValue(WKRApplication.getInstance(), "key_sdk_bookbanner_slotid",slotId);
        }
    }

    public static void setSdkRewardvideoSlotId(int slotId) {
        if(WKRApplication.getInstance() != null){
            savePrefValue(WKRApplication.getInstance(), "key_sdk_rewardvideo_slot_id",slotId);
        }
    }

    public static void setSdkRewardvideoVipSlotId(int slotId) {
        if(WKRApplication.getInstance() != null){
            savePrefValue(WKRApplication.getInstance(), "key_sdk_rewardvideo_vip_slot_id",slotId);
        }
    }

    public static void setSdkReadSlotId(int slotId) {
        if(WKRApplication.getInstance() != null){
            savePrefValue(WKRApplication.getInstance(), "key_sdk_read_slot_id",slotId);
        }
    }

    public static void setSdkSplashSlotId(int slotId) {
        // Pairs with getSplashSlotId, which reads this key with default 34.
        if(WKRApplication.getInstance() != null){
            savePrefValue(WKRApplication.getInstance(), "key_sdk_splash_slot_id",slotId);
        }
    }

    /**
     * No application check; the int default is 0.
     */
    public static int getBookdetailAddBookshelfAutoToRead() {
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_bookdetail_add_bookshelf_auto_to_read",0);
    }

    /**
     * The check and the read sit in one branch, and 0 is returned otherwise.
     */
    public static int getRecentReadingSwitchConf() {
        if(WKRApplication.getInstance() != null){
            return (Integer) getPrefValue(WKRApplication.getInstance(), "key_recent_reading_switch_conf",0);
        }

        return 0;
    }

    public static String getRecentReadingAddShelfText() {
        if(WKRApplication.getInstance() != null){
            // The default comes from the addshelves string resource, so an unset key follows the
            // device language while a stored text does not.
            return (String) getPrefValue(WKRApplication.getInstance(), "key_recent_reading_add_shelf_txt", WKRApplication.getInstance().getString(R.string.addshelves));
        }

        return WKRApplication.getInstance().getString(R.string.addshelves);
    }

    public static String getRecentReadingAddedShelfText() {
        if(WKRApplication.getInstance() != null){
            // Same pattern with the continueRead resource as the default label.
            return (String) getPrefValue(WKRApplication.getInstance(), "key_recent_reading_added_shelf_txt", WKRApplication.getInstance().getString(R.string.continueRead));
        }

        return WKRApplication.getInstance().getString(R.string.continueRead);
    }

    public static boolean needGoReadRecentReading() {
        if(WKRApplication.getInstance() != null){
            // Boolean flag with default false, and false without an application.
            return (Boolean) getPrefValue(WKRApplication.getInstance(), "key_recent_reading_need_go_read", false);
        }

        return false;
    }

    /**
     * Reads what setBookHistorySyncSuccess stored. Both methods skip without an application, so a
     * missing context reads as not synced.
     */
    public static boolean isBookHistorySyncSuccess() {
        if(WKRApplication.getInstance() == null){
            return false;
        }


        // The (Boolean) cast matches the Boolean default false.
        return (Boolean)ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "key_book_history_sync_success", false);
    }

    public static void setBookHistorySyncSuccess(boolean success) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_book_history_sync_success",success);
    }

    /**
     * Int with default 0; the same 0 is returned without an application.
     */
    public static int getBookHistoryTjSwitch() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_book_history_tj_switch",0);
    }

    /**
     * 5 both without an application and when unset.
     */
    public static int getBookHistoryTjDuration() {
        if(WKRApplication.getInstance() == null){
            return 5;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_book_history_tj_duration",5);
    }

    /**
     * 5 both without an application and when unset, independent of the duration key above.
     */
    public static int getBookHistoryTjDisplay() {
        if(WKRApplication.getInstance() == null){
            return 5;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_book_history_tj_display",5);
    }

    /**
     * The count and its date are two independent keys; nothing here resets the count when the date
     * changes.
     */
    public static int getHomeRecommendAdCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_home_recommend_ad_count",0);
    }

    public static void setHomeRecommendAdCount(int count) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_home_recommend_ad_count",count);
    }

    /**
     * Long with default 0L; the same 0L is returned without an application.
     */
    public static long getHomeRecommendAdDate() {
        if(WKRApplication.getInstance() == null){
            return 0L;
        }

        return (Long)getPrefValue(WKRApplication.getInstance(), "key_home_recommend_ad_date",0L);
    }

    /**
     * Boxed to Long, matching getHomeRecommendAdDate's (Long) cast.
     */
    public static void setHomeRecommendAdDate(long time) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_home_recommend_ad_date", time);
    }

    /**
     * The three theme values are separate int keys, each 0 without an application or when unset.
     */
    public static int getBookThemeSwitchConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_book_theme_switch_conf",0);
    }

    public static int getBookThemeDefaultId() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_book_theme_default_id",0);
    }

    public static int getBookThemeSwitchId() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_book_theme_switch_id",0);
    }

    /**
     * Writes the same key that getBookThemeSwitchId reads; skipped without an application.
     */
    public static void setBookThemeSwitchId(int id) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_book_theme_switch_id",id);
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getBookshelfBannerTag() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_bookshelf_banner_tag",0);
    }

    /**
     * No application check; int default 0.
     */
    public static int getAdBlockingTime() {
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_ad_blocking_time",0);
    }

    /**
     * The key carries the suffix new2 and is shared with setReadInsertCoverOpt, so both must keep
     * that exact name.
     */
    public static int getReadInsertCoverOpt() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_read_insert_cover_opt_new2",0);
    }

    public static void setReadInsertCoverOpt(int opt) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        // Reads first and returns when the value is unchanged, so repeated calls with the same
        // option queue no write.
        if(getReadInsertCoverOpt() == opt){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_read_insert_cover_opt_new2", opt);
    }

    /**
     * The three dialog settings below are int keys in configFile with default 0 and no application
     * check.
     */
    public static int getAdClickShowDialog() {
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_ad_click_show_dialog",0);
    }

    public static int getAdClickShowDialogByCreative() {
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_ad_click_show_dialog_by_creative",0);
    }

    public static int getAdClickShowDialogByNonCreative() {
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_ad_click_show_dialog_by_non_creative",0);
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getAudioReaderConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_audio_reader_conf",0);
    }

    /**
     * The stat and its time are separate keys, set by setIntroduceBannerStat and
     * setIntroduceBannerStatTime.
     */
    public static int getIntroduceBannerStat() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_introduce_banner_stat",0);
    }


    public static void setIntroduceBannerStat(int stat) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_introduce_banner_stat",stat);
    }


    /**
     * Long default 0L. The no-application branch returns the int 0, which widens to the long
     * return type.
     */
    public static long getIntroduceBannerStatTime() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Long)getPrefValue(WKRApplication.getInstance(), "key_introduce_banner_stat_time",0L);
    }

    /**
     * Boxed to Long, matching the (Long) read in getIntroduceBannerStatTime.
     */
    public static void setIntroduceBannerStatTime(long time) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_introduce_banner_stat_time",time);
    }

    /**
     * Stores a long under a key whose getter reads Long, so the pair stays type-consistent.
     */
    public static void setEarnOnlineTabChecked(long time) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_earn_online_tab_checked",time);
    }
    public static long getEarnOnlineTabChecked() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Long)getPrefValue(WKRApplication.getInstance(), "key_earn_online_tab_checked",0L);
    }

    /**
     * Returned as the raw stored string; nothing here parses it.
     */
    public static String getWifiInstallGuideConfig() {
        if(WKRApplication.getInstance() == null){
            return "";
        }

        return (String)getPrefValue(WKRApplication.getInstance(), "key_config_wifi_install_guide","");
    }
    /**
     * Long default 0L, written by setConfigIncFullTime.
     */
    public static long getConfigIncFullTime() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Long)getPrefValue(WKRApplication.getInstance(), "key_config_inc_full_time",0L);
    }
    public static void setConfigIncFullTime(long time) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_config_inc_full_time",time);
    }

    /**
     * The conf, count and sum values below are int keys in configFile, each 0 without an
     * application or when unset.
     */
    public static int getSearchActivityRecommendDialogConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_search_activity_recommend_dialog_conf",0);
    }

    public static void setSearchActivityRecommendDialogConf(int searchActivityRecommendDialogConf) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_search_activity_recommend_dialog_conf", searchActivityRecommendDialogConf);
    }

    public static int getSearchActivityRecommendDialogCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_search_activity_recommend_dialog_count",0);
    }

    public static void setSearchActivityRecommendDialogCount(int searchActivityRecommendDialogCount) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_search_activity_recommend_dialog_count", searchActivityRecommendDialogCount);
    }

    public static int getSearchActivityRecommendDialogSumNums() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_search_activity_recommend_dialog_sum_nums",0);
    }

    /**
     * Every exception inside, including a failed JSON parse, is caught and turned into null. An
     * empty stored value gives null before any parsing.
     */
    public static AuthRespBean.DataBean.AdBackUp getAuthAdBackUp(){
        try {
            if (WKRApplication.getInstance() == null) return null;
            String val = (String) getPrefValue(WKRApplication.getInstance(), "enable_xm_conf", "");
            if (TextUtils.isEmpty(val)) {
                return null;
            }
            // Builds a new AccountJsonConverter for each call instead of using the shared
            // jsonConverter field.
            AuthRespBean.DataBean.AdBackUp adBackUp = new AccountJsonConverter().fromJson(val, AuthRespBean.DataBean.AdBackUp.class);
            return adBackUp;
        }catch (Exception e){
            return null;
        }
    }


    /**
     * The red-packet counters live in feedAdFile, not configFile, so they are read and written
     * through getPrefValueFromFile and putPrefValue with that file name.
     */
    public static int getFeedAdNewsPageRedPacketCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValueFromFile(WKRApplication.getInstance(), feedAdFile, "feed_ad_news_page_red_packet_count", 0);
    }

    public static void setFeedAdNewsPageRedPacketCount(int feedAdNewsPageRedPacketCount) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        putPrefValue(WKRApplication.getInstance(), feedAdFile, "feed_ad_news_page_red_packet_count", feedAdNewsPageRedPacketCount);
    }

    /**
     * Long default 0L in feedAdFile; the int 0 of the no-application branch widens to long.
     */
    public static long getFeedAdNewsPageRedPacketTag() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Long) getPrefValueFromFile(WKRApplication.getInstance(), feedAdFile, "feed_ad_news_page_red_packet_tag", 0L);
    }

    public static void setFeedAdNewsPageRedPacketTag(long feedAdNewsPageRedPacketTag) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        putPrefValue(WKRApplication.getInstance(), feedAdFile, "feed_ad_news_page_red_packet_tag", feedAdNewsPageRedPacketTag);
    }

    /**
     * List-page counterpart of the news-page counter, in the same file and with the same defaults.
     */
    public static int getFeedAdListPageRedPacketCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValueFromFile(WKRApplication.getInstance(), feedAdFile, "feed_ad_list_page_red_packet_count", 0);
    }

    public static void setFeedAdListPageRedPacketCount(int feedAdListPageRedPacketCount) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        putPrefValue(WKRApplication.getInstance(), feedAdFile, "feed_ad_list_page_red_packet_count", feedAdListPageRedPacketCount);
    }

    public static long getFeedAdListPageRedPacketTag() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Long) getPrefValueFromFile(WKRApplication.getInstance(), feedAdFile, "feed_ad_list_page_red_packet_tag", 0L);
    }

    public static void setFeedAdListPageRedPacketTag(long feedAdListPageRedPacketTag) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        putPrefValue(WKRApplication.getInstance(), feedAdFile, "feed_ad_list_page_red_packet_tag", feedAdListPageRedPacketTag);
    }

    /**
     * No application check; int default 0.
     */
    public static int getAdPageFullImageConf() {
        return (Integer) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "key_ad_page_full_image_conf",0);
    }

    /**
     * Long default 0L; 0 without an application.
     */
    public static long getReaderAdPageBlockDuration() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (Long) getPrefValue(WKRApplication.getInstance(), "key_reader_ad_page_block_duration",0L);

    }

    /**
     * Keeps a per-day show counter in appOptFile. If nowTime falls on the same local calendar day
     * as the saved time the stored count goes up by one, otherwise it restarts at 0; the saved
     * time then moves to nowTime.
     */
    public static void updateTodayNcDialogStats(long nowTime) {

        // Calendar.getInstance uses the device's default time zone, so "same day" is judged in
        // local time; the Locale argument does not change the zone.
        Calendar now = Calendar.getInstance(Locale.getDefault());
        now.setTimeInMillis(nowTime);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);

        long savedMills = getTodayNcDialogShowTimesForDay();
        Calendar saved = Calendar.getInstance(Locale.getDefault());
        saved.setTimeInMillis(savedMills);

        int savedYear = saved.get(Calendar.YEAR);
        int savedMonth = saved.get(Calendar.MONTH);
        int savedDay = saved.get(Calendar.DAY_OF_MONTH);
        // Example: a saved 23:50 and a nowTime of 00:10 the next day differ in DAY_OF_MONTH, so
        // the count resets although only twenty minutes passed. The first call ever compares
        // against epoch time 0 and resets too.
        if(year == savedYear && month == savedMonth && day == savedDay){
            int counts = getTodayNcDialogShowCountsForDay();
            counts++;
            setTodayNcDialogShowCountsForDay(counts);
        } else {
            // On a new day the count restarts at 0, not 1, so the first and second shows of a day
            // leave 0 and then 1 stored.
            setTodayNcDialogShowCountsForDay(0);
        }
        // Written after the count, so the next call compares against this call's day.
        putPrefValue(WKRApplication.getInstance(), appOptFile, "key_today_nc_dialog_show_times_for_day", nowTime);
    }

    /**
     * Despite the name this returns the last saved time in milliseconds, not a count.
     */
    public static long getTodayNcDialogShowTimesForDay() {
        return (Long) getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_today_nc_dialog_show_times_for_day", 0L);
    }

    public static int getTodayNcDialogShowCountsForDay() {
        return (Integer) getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_today_nc_dialog_show_counts_for_day", 0);
    }

    public static void setTodayNcDialogShowCountsForDay(int counts) {
        putPrefValue(WKRApplication.getInstance(), appOptFile, "key_today_nc_dialog_show_counts_for_day", counts);
    }

    /**
     * Kept in appOptFile and skipped without an application.
     */
    public static void setCloseOpenScreenV3(int val){
        if(WKRApplication.getInstance() == null){
            return;
        }

        putPrefValue(WKRApplication.getInstance(), appOptFile, "close_open_screen_v3", val);
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getCloseOpenScreenV3(){
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "close_open_screen_v3", 0);
    }

    /**
     * Returns null without an application, which callers must handle.
     */
    public static ConfigRespBean.DataBean.DiscoverBean getDiscoverInfo() {
        if(WKRApplication.getInstance() == null){
            return null;
        }

        String jsonStr = (String) getPrefValue(WKRApplication.getInstance(), "key_config_discover_info","");
        // Parses with the shared converter and passes the stored text as is, including "". There
        // is no try/catch here, unlike getAuthAdBackUp.
        ConfigRespBean.DataBean.DiscoverBean discoverBean = jsonConverter.fromJson(jsonStr, ConfigRespBean.DataBean.DiscoverBean.class);
        return discoverBean;
    }

    public static long getAppExitDialogTime() {
        // The default is the current time, so with nothing stored this returns "now".
        // updateAppExitDialogShowStats therefore treats its very first call as falling on the same
        // day.
        return (Long)getPrefValue(WKRApplication.getInstance(),  "key_has_show_app_exit_dialog_time", System.currentTimeMillis());
    }

    /**
     * Same-day counter for the exit dialog. Because the saved time defaults to the current time, a
     * first call with today's nowTime lands in the increment branch and stores 1, while a later
     * day resets the count to 0.
     */
    public static void updateAppExitDialogShowStats(long nowTime) {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        now.setTimeInMillis(nowTime);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        long mAppExitDialogTime = getAppExitDialogTime();
        Calendar oldTime = Calendar.getInstance(Locale.getDefault());
        oldTime.setTimeInMillis(mAppExitDialogTime);
        int oldYear = oldTime.get(Calendar.YEAR);
        int oldMonth = oldTime.get(Calendar.MONTH);
        int oldDay = oldTime.get(Calendar.DAY_OF_MONTH);
        // Year, month and day must all match. Comparing DAY_OF_MONTH alone would merge, for
        // example, the 5th of two different months.
        if(oldYear == year && oldMonth == month && oldDay == day){
            int dialogCount = getAppExitDialogCount();
            dialogCount++;
            setAppExitDialogCount(dialogCount);
        }else {
            setAppExitDialogCount(0);
        }

        // Saved last, so the comparison above always uses the previous show's time.
        savePrefValue(WKRApplication.getInstance(), "key_has_show_app_exit_dialog_time", nowTime);

    }
    public static int getAppExitDialogCount() {
        return (Integer)getPrefValue(WKRApplication.getInstance(),  "key_has_show_app_exit_dialog_count", 0);
    }
    public static void setAppExitDialogCount(int count) {
        savePrefValue(WKRApplication.getInstance(), "key_has_show_app_exit_dialog_count",count);
    }
    /**
     * Unlike getAppExitDialogTime this defaults to 0, which updateAppExitAdDialogStats reads as
     * never shown.
     */
    public static long getAppExitAdDialogShownTime() {
        return (Long)getPrefValue(WKRApplication.getInstance(),  "key_has_show_app_exit_ad_dialog_time", 0L);
    }
    /**
     * Unlike the other day counters, the first show of a day stores 1. A saved time of 0 (never
     * shown) or a different day both set 1, and the same day adds one, so three shows in a day
     * leave 1, 2 and then 3.
     */
    public static void updateAppExitAdDialogStats(long nowTime) {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        now.setTimeInMillis(nowTime);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        long mAppExitDialogTime = getAppExitAdDialogShownTime();
        // 0 is handled on its own, so the epoch day is never compared with nowTime.
        if(mAppExitDialogTime != 0){
            Calendar oldTime = Calendar.getInstance(Locale.getDefault());
            oldTime.setTimeInMillis(mAppExitDialogTime);
            int oldYear = oldTime.get(Calendar.YEAR);
            int oldMonth = oldTime.get(Calendar.MONTH);
            int oldDay = oldTime.get(Calendar.DAY_OF_MONTH);
            if(oldYear == year && oldMonth == month && oldDay == day){
                int dialogCount = getAppExitAdDialogCount();
                dialogCount++;
                setAppExitAdDialogCount(dialogCount);
            }else {
                setAppExitAdDialogCount(1);
            }
        }else {
            setAppExitAdDialogCount(1);
        }
        // Saved after the count, as in the other counters, so the next call compares against this
        // show.
        savePrefValue(WKRApplication.getInstance(), "key_has_show_app_exit_ad_dialog_time", nowTime);

    }

    public static int getAppExitAdDialogCount() {
        return (Integer)getPrefValue(WKRApplication.getInstance(),  "key_has_show_app_exit_ad_dialog_count", 0);
    }
    public static void setAppExitAdDialogCount(int count) {
        savePrefValue(WKRApplication.getInstance(), "key_has_show_app_exit_ad_dialog_count",count);
    }
    /**
     * Returns a new empty list without an application or when nothing is stored. Otherwise the
     * list from Gson is returned as is.
     */
    public static List<ConfigRespBean.NcTimeConf> getAppExitAdDialogTimeList() {
        if(WKRApplication.getInstance() == null){
            return new ArrayList<ConfigRespBean.NcTimeConf>();
        }
        String timeConf = (String)getPrefValue(WKRApplication.getInstance(), "key_app_exit_ad_dialog_time_list","");
        if(StringUtil.isEmpty(timeConf)){
            return new ArrayList<ConfigRespBean.NcTimeConf>();
        }
        // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
        // NcTimeConf objects instead of maps. A malformed string makes fromJson throw, and that is
        // not caught here.
        List<ConfigRespBean.NcTimeConf> ncTimeConfList = gson.fromJson(timeConf, new TypeToken<List<ConfigRespBean.NcTimeConf>>() {
        }.getType());
        return ncTimeConfList;
    }
    /**
     * Same parsing as getAppExitAdDialogTimeList, but the text is read from localPushFile under
     * its own key.
     */
    public static List<ConfigRespBean.NcTimeConf> getUnlockScreenTimeList() {
        if(WKRApplication.getInstance() == null){
            return new ArrayList<ConfigRespBean.NcTimeConf>();
        }
        String timeConf = (String)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_unlock_screen_time_list","");
        if(StringUtil.isEmpty(timeConf)){
            return new ArrayList<ConfigRespBean.NcTimeConf>();
        }
        List<ConfigRespBean.NcTimeConf> ncTimeConfList = gson.fromJson(timeConf, new TypeToken<List<ConfigRespBean.NcTimeConf>>() {
        }.getType());
        return ncTimeConfList;
    }
    /**
     * Long default 0L, so the first call of updateAppExitRecommendStats compares against the epoch
     * day.
     */
    public static long getAppExitRecommendAppDialogTime() {
        return (Long)getPrefValue(WKRApplication.getInstance(),  "key_has_show_app_exit_recommend_app_dialog_time", 0L);
    }
    public static int getAppExitRecommendAppDialogCount() {
        return (Integer)getPrefValue(WKRApplication.getInstance(),  "key_has_show_app_exit_recommend_app_dialog_count", 0);
    }
    public static void setAppExitRecommendAppDialogCount(int count) {
        savePrefValue(WKRApplication.getInstance(), "key_has_show_app_exit_recommend_app_dialog_count",count);
    }
    /**
     * Same-day counter that resets to 0 on a new day, with the saved time defaulting to 0, so the
     * first call ever takes the reset branch and then stores nowTime.
     */
    public static void updateAppExitRecommendStats(long nowTime) {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        now.setTimeInMillis(nowTime);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        long mAppExitDialogTime = getAppExitRecommendAppDialogTime();
        Calendar oldTime = Calendar.getInstance(Locale.getDefault());
        oldTime.setTimeInMillis(mAppExitDialogTime);
        int oldYear = oldTime.get(Calendar.YEAR);
        int oldMonth = oldTime.get(Calendar.MONTH);
        int oldDay = oldTime.get(Calendar.DAY_OF_MONTH);
        if(oldYear == year && oldMonth == month && oldDay == day){
            int dialogCount = getAppExitRecommendAppDialogCount();
            dialogCount++;
            setAppExitRecommendAppDialogCount(dialogCount);
        }else {
            setAppExitRecommendAppDialogCount(0);
        }

        // Saved after the count, so the next call compares against this one.
        savePrefValue(WKRApplication.getInstance(), "key_has_show_app_exit_recommend_app_dialog_time", nowTime);

    }

    /**
     * Both ad conf strings below are returned as stored, "" without an application or when unset.
     */
    public static String getBookShelfAdConf() {
        if(WKRApplication.getInstance() == null){
            return "";
        }

        return (String) getPrefValue(WKRApplication.getInstance(), "key_book_shelf_ad_conf","");
    }

    public static String getAccountAdConf() {
        if(WKRApplication.getInstance() == null){
            return "";
        }

        return (String) getPrefValue(WKRApplication.getInstance(), "key_account_ad_conf","");
    }
    public static void setValidCount(int count) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        // The key is DateUtil2.getTodayDate() plus "_valid", so each day writes a new key in
        // localPushFile and earlier days' keys stay in the file. getValidCount reads the same
        // day's key.
        putPrefValue(WKRApplication.getInstance(), localPushFile , DateUtil2.getTodayDate() + "_valid", count);
    }
    /**
     * The two autoplay values below are separate int keys, each 0 without an application or when
     * unset.
     */
    public static int getHorizontalVideoAutoplayNettype() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_horizontal_video_autoplay_nettype",0);
    }

    public static int getVerticalVideoAutoplayNettype() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_vertical_video_autoplay_nettype",0);
    }


    /**
     * 0 without an application and when unset.
     */
    public static int getDetailReadContentScreenCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_detail_activity_has_read_content_screen_count",0);
    }

    public static int getDetailReadContentOperatorConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_detail_activity_read_content_operator_conf",0);
    }



    /**
     * User use app launch counts
     * @return
     */
    public static int incrementAppLaunchCount() {
        // Read, add one, write: with 4 stored this saves 5 and returns it. The returned number
        // includes the current launch.
        int size = getAppLauncherCount();
        size++;
        savePrefValue(WKRApplication.getInstance(), "key_app_launcher_count", size);

        return size;
    }
    /**
     * 0 until incrementAppLaunchCount first runs. There is no application check.
     */
    public static int getAppLauncherCount() {
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_app_launcher_count", 0);
    }

    public static int getDailyLocalPushCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        // The key is today's date string itself, without a suffix, so it sits next to
        // setValidCount's date plus "_valid" key in localPushFile. setDailyLocalPushCount writes
        // it.
        return (Integer) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, DateUtil2.getTodayDate(), 0);
    }

    /**
     * The new-user values below are configFile keys with no application checks: two int book ids
     * defaulting to 0 and a flag defaulting to false.
     */
    public static int getNewUserReadBookId() {
        return (Integer) getPrefValue(WKRApplication.getInstance(), "new_user_read_book_id", 0);
    }

    public static void setNewUserReadBookId(int bookId) {
        savePrefValue(WKRApplication.getInstance(), "new_user_read_book_id", bookId);
    }

    public static int getNewUserReadMoreNBookId() {
        return (Integer) getPrefValue(WKRApplication.getInstance(), "new_user_read_more_n_book_id", 0);
    }

    public static void setNewUserReadMoreNBookId(int bookId) {
        savePrefValue(WKRApplication.getInstance(), "new_user_read_more_n_book_id", bookId);
    }

    public static boolean isNewUserReadMoreSecondBook() {
        return (Boolean) getPrefValue(WKRApplication.getInstance(), "new_user_read_more_second_book", false);
    }

    public static void setNewUserReadMoreSecondBook(boolean more) {
        savePrefValue(WKRApplication.getInstance(), "new_user_read_more_second_book", more);
    }

    /**
     * 34 both without an application and when the key is unset. It reads the key that
     * setSdkSplashSlotId writes.
     */
    public static int getSplashSlotId() {
        if(WKRApplication.getInstance() == null){
            return 34;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_sdk_splash_slot_id",34);
    }

    /**
     * The splash values below are int keys, each 0 without an application or when unset.
     */
    public static int getSplashDownloadActionType() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_splash_download_action_type",0);
    }

    public static int getSplashDialogConfirmTime() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_splash_dialog_confirm_time",0);
    }

    /**
     * 5000 without an application and when unset. The key holds a Long, matching the 5000l default
     * and setSplashRequestTimeout's boxed long.
     */
    public static long getSplashRequestTimeout() {
        if(WKRApplication.getInstance() == null){
            return 5000;
        }

        return (Long) getPrefValue(WKRApplication.getInstance(), "key_splash_request_timeout",5000l);
    }

    public static void setSplashRequestTimeout(long timeout) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        // The long boxes to Long, so the (Long) cast in getSplashRequestTimeout keeps working.
        savePrefValue(WKRApplication.getInstance(), "key_splash_request_timeout", timeout);
    }


    /**
     * Keeps two counters. On the same local day the daily count goes up by one; on a new day it
     * restarts at 0 and the count of distinct days goes up by one. From empty, calls on Monday,
     * Monday and Tuesday leave a daily count of 0, then 1, then 0, and a day count of 1, 1, then
     * 2.
     */
    public static void updateDefaultGotoBookstoreStats(long nowMills) {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        now.setTimeInMillis(nowMills);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);

        long savedMills = getLastDefaultGotoBookstoreTime();
        Calendar saved = Calendar.getInstance(Locale.getDefault());
        saved.setTimeInMillis(savedMills);

        int savedYear = saved.get(Calendar.YEAR);
        int savedMonth = saved.get(Calendar.MONTH);
        int savedDay = saved.get(Calendar.DAY_OF_MONTH);
        if(year == savedYear && month == savedMonth && day == savedDay){
            int counts = getEveryDayDefaultGotoBookstoreCounts();
            counts++;
            setEveryDayDefaultGotoBookstoreCounts(counts);
        } else {
            setEveryDayDefaultGotoBookstoreCounts(0);
            int dayCounts = getDefaultGotoBookstoreDayCounts();
            dayCounts++;
            setDefaultGotoBookstoreDayCounts(dayCounts);
        }

        // Saved last, so the next call compares against this call's day.
        savePrefValue(WKRApplication.getInstance(), "key_last_default_goto_bookstore_time", nowMills);

    }
    private static long getLastDefaultGotoBookstoreTime() {
        return (Long) getPrefValue(WKRApplication.getInstance(), "key_last_default_goto_bookstore_time", 0L);
    }

    public static int getEveryDayDefaultGotoBookstoreCounts() {
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_every_day_default_goto_bookstore_counts", 0);
    }

    /**
     * Private, like the day-count setter, so only updateDefaultGotoBookstoreStats changes these
     * counters and they stay consistent with the saved time.
     */
    private static void setEveryDayDefaultGotoBookstoreCounts(int val) {
        savePrefValue(WKRApplication.getInstance(), "key_every_day_default_goto_bookstore_counts", val );
    }

    public static int getDefaultGotoBookstoreDayCounts() {
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_default_goto_bookstore_day_counts", 0);
    }

    private static void setDefaultGotoBookstoreDayCounts(int val) {
        savePrefValue(WKRApplication.getInstance(), "key_default_goto_bookstore_day_counts", val );
    }

    public static long getServerTimeMillisecond() {
        // Falls back to the device clock when no server time is stored, so callers always get a
        // usable time in milliseconds.
        return (Long) getPrefValue(WKRApplication.getInstance(), "key_server_time_millisecond", System.currentTimeMillis());
    }

    /**
     * 0 without an application and when unset; setPayFeedbackRequestCount writes it.
     */
    public static int getPayFeedbackRequestCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer)getPrefValue(WKRApplication.getInstance(), "key_pay_feedback_request_count",0);

    }

    public static void setPayFeedbackRequestCount(int count) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_pay_feedback_request_count",count);
    }

    /**
     * 是否已经显示过登录View的日期
     * @return
     */
    public static String getLoginViewShowDate() {
        // "" both without an application and before setHasShowLoginViewDate has run. The date is
        // kept as a string.
        if(WKRApplication.getInstance() == null) {
            return "";
        }

        return (String) getPrefValue(WKRApplication.getInstance(), "key_has_show_login_view_date","");
    }

    /**
     * 设置已经显示过登录View的日期
     * @param date
     */
    public static void setHasShowLoginViewDate(String date) {
        if(WKRApplication.getInstance() == null) {
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_has_show_login_view_date",date);
    }

    /**
     * Long default 0L with no application check; the setter below boxes its long to match.
     */
    public static long getReceiverLoginDialogLastShowTime() {
        return (Long) getPrefValue(WKRApplication.getInstance(), "key_receiver_login_dialog_last_show_time", 0L);
    }

    public static void setReceiverLoginDialogLastShowTime(long lastTime) {
        savePrefValue(WKRApplication.getInstance(), "key_receiver_login_dialog_last_show_time", lastTime);
    }

    /**
     * Int key with default 0; no application check on either method.
     */
    public static void setReceiverLoginDialogUserAdjust(int reason){
        savePrefValue(WKRApplication.getInstance(), "key_receiver_login_dialog_user_adjust", reason);
    }

    public static int getReceiverLoginDialogUserAdjust(){
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_receiver_login_dialog_user_adjust", 0);
    }

    /**
     * The page ad values below are configFile keys, each with the same fallback without an
     * application as when unset.
     */
    public static String getPageAdWifiTaichiId() {
        if(WKRApplication.getInstance() == null){
            return "";
        }

        return (String) getPrefValue(WKRApplication.getInstance(), "key_page_ad_wifi_taichi_id","");
    }


    public static int getPageAdSourceWifiAd() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_page_Ad_source_wifi_ad",0);
    }


    /**
     * 30 both without an application and when unset.
     */
    public static int getPageAdWifiAdTtl() {
        if(WKRApplication.getInstance() == null){
            return 30;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_page_Ad_wifi_ad_ttl",30);
    }

    /**
     * The four scroll-click switches below follow the same pattern: int, 0 without an application,
     * 0 when unset.
     */
    public static int getPageAdVideoIsNotScroll() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_page_ad_video_is_not_scroll",0);
    }

    public static int getPageHorizontalImgAdIsScrollClick() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_page_horizontal_img_ad_is_scroll_click",0);
    }

    public static int getPageHorizontalVideoAdIsScrollClick() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_page_horizontal_video_ad_is_scroll_click",0);
    }

    public static int getPageVerticalImgAdIsScrollClick() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_page_vertical_img_ad_is_scroll_click",0);
    }

    public static int getPageVerticalVideoAdIsScrollClick() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_page_vertical_video_ad_is_scroll_click",0);
    }

    /**
     * Chapter-end values are int keys, each 0 without an application or when unset.
     */
    public static int getChapterEndFeedConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_chapter_end_feed_conf",0);
    }

    public static int getChapterEndFeedChapterNumber() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_chapter_end_feed_chapter_number",0);
    }

    /**
     * Long default 0L, no application check; setChapterEndRecommendTipTimes boxes its long to
     * match.
     */
    public static long getChapterEndRecommendTipTimes() {
        return (Long) getPrefValue(WKRApplication.getInstance(), "key_chapter_end_recommend_tip_times",0L);
    }

    public static void setChapterEndRecommendTipTimes(long recommendTipTimes) {
        savePrefValue(WKRApplication.getInstance(), "key_chapter_end_recommend_tip_times", recommendTipTimes);
    }

    public static int getRecentReadConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_recent_read_conf",0);
    }

    /**
     * The pull-app status, number, timestamp and delay are independent keys; none of these setters
     * checks or resets the others.
     */
    public static int getPullAppStatus() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_pull_app_status",0);
    }

    public static void setPullAppStatus(int pullAppStatus) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_pull_app_status", pullAppStatus);
    }

    public static int getPullAppNum() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_pull_app_num",0);
    }

    public static void setPullAppNum(int pullAppNum) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_pull_app_num", pullAppNum);
    }

    /**
     * Long default 0L, matching the boxed long written by setPullAppTimestamp.
     */
    public static long getPullAppTimestamp() {
        if(WKRApplication.getInstance() == null){
            return 0L;
        }
        return (Long) getPrefValue(WKRApplication.getInstance(), "key_pull_app_timestamp",0L);
    }

    public static void setPullAppTimestamp(long pullAppTimestamp) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_pull_app_timestamp", pullAppTimestamp);
    }

    public static long getPullAppDelay() {
        if(WKRApplication.getInstance() == null){
            return 0L;
        }

        return (Long) getPrefValue(WKRApplication.getInstance(), "key_pull_app_delay",0L);
    }

    public static void setPullAppDelay(long pullAppDelay) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_pull_app_delay", pullAppDelay);
    }

    /**
     * "" both without an application and before a title is stored.
     */
    public static String getNewPullNotificationTitle() {
        if(WKRApplication.getInstance() == null){
            return "";
        }

        return (String) getPrefValue(WKRApplication.getInstance(), "key_new_pull_notification_title","");
    }

    public static void setNewPullNotificationTitle(String title) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_new_pull_notification_title", title);
    }

    /**
     * The new-pull status, active count, today-check, active time and interval keys below are
     * separate and are only changed through their own setters.
     */
    public static int getNewPullAppStatus() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_new_pull_app_status",0);
    }

    public static void setNewPullAppStatus(int pullAppStatus) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_new_pull_app_status", pullAppStatus);
    }

    public static int getNewPullAppActiveCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_new_pull_app_active_count",0);
    }

    public static void setNewPullAppActiveCount(int pullAppActiveCount) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_new_pull_app_active_count", pullAppActiveCount);
    }

    public static int getNewPullCheckTodayActive() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_new_pull_check_today_active",0);
    }

    public static void setNewPullCheckTodayActive(int status) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_new_pull_check_today_active", status);
    }

    /**
     * Long default 0L; setNewPullAppActiveTime boxes its long to match.
     */
    public static long getNewPullAppActiveTime() {
        if(WKRApplication.getInstance() == null){
            return 0L;
        }

        return (Long) getPrefValue(WKRApplication.getInstance(), "key_new_pull_app_active_time",0L);
    }

    public static void setNewPullAppActiveTime(long pullAppActiveTime) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_new_pull_app_active_time", pullAppActiveTime);
    }

    public static long getNewPullAppInterval() {
        if(WKRApplication.getInstance() == null){
            return 0L;
        }

        return (Long) getPrefValue(WKRApplication.getInstance(), "key_new_pull_app_interval",0L);
    }

    public static void setNewPullAppInterval(long pullAppInterval) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_new_pull_app_interval", pullAppInterval);
    }

    /**
     * No application check; int default 0.
     */
    public static int getAdDownloadInstallPushConf() {
        return (Integer) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "key_ad_download_install_push_conf",0);
    }

    /**
     * 0 without an application but 7 when an application exists and the key is unset.
     */
    public static int getAdSingleFullStyle() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "ad_single_full_style",7);
    }


    /**
     * Uses the caller's context, so unlike most accessors it does not depend on
     * WKRApplication.getInstance().
     */
    public static void setFirstRunningApp(Context mContext, boolean firstRunningApp) {
        savePrefValue(mContext, ReaderPrefs.firstRunningKey, firstRunningApp);
    }
    public static boolean isFirstRunningApp(Context mContext) {
        // Defaults to true, so the flag reads as a first run until setFirstRunningApp stores
        // false.
        return (Boolean)getPrefValue(mContext, ReaderPrefs.firstRunningKey, true);
    }

    /**
     * Both font switches below are int keys, 0 without an application or when unset.
     */
    public static int getFontSwitchStatusConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "key_font_switch_status_conf",0);
    }

    public static int getLockFontSwitchStatusConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "key_lock_font_switch_status_conf",0);
    }

    /**
     * The two values below are read with no application check and default to 0.
     */
    public static int getAdDnsConf() {
        return (Integer) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "key_ad_dns_conf",0);
    }

    public static int getCategoryShowSearchConf() {
        return (Integer)getPrefValue(WKRApplication.getInstance(), "key_category_show_search_conf",0);
    }

    /**
     * The stored value is the ", "-separated id list built by appendQuitShowRecommendBookId. An
     * empty stored string splits into a single empty item, which only matches an empty id.
     */
    public static boolean isQuitShowRecommendBook(String recommendBookId) {
        String value = (String) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "key_quit_show_recommend_book_id","");
        return containsQuitShowRecommendBookId(value, recommendBookId);
    }

    private static boolean containsQuitShowRecommendBookId(String value, String recommendBookId) {
        for (String item : value.split(", ")) {
            // Items are compared whole after trim, so "34" is not found in "134, 5". Text joined
            // with "," and no space stays one item and matches only itself.
            if (item.trim().equals(recommendBookId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Trace: with nothing stored, id "7" gives "7", the contains check finds it, nothing is
     * appended and "7" is saved. A later "9" gives "7, 9", and "7" again leaves the list
     * unchanged.
     */
    public static void appendQuitShowRecommendBookId(String recommendBookId) {
        String value = (String) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "key_quit_show_recommend_book_id", "");
        // Seeding an empty list with the id itself makes the following check succeed, so no
        // leading ", " is ever written.
        if(value.isEmpty()){
            value = recommendBookId;
        }

        if(!containsQuitShowRecommendBookId(value, recommendBookId)){
            value = value + ", " + recommendBookId;
        }

        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_quit_show_recommend_book_id", value);
    }

    public static boolean isQuitShowRecommend() {
        // The (boolean) cast unboxes the Boolean result; the default false marks the feature off
        // until stored.
        return (boolean) getPrefValue(WKRApplication.getInstance(), "key_quit_show_recommend", false);
    }

    public static void setQuitShowRecommend(boolean show) {
        savePrefValue(WKRApplication.getInstance(),  "key_quit_show_recommend", show);
    }

    public static int getQuitShowRecommendTimes(int bookid) {
        // The key is the prefix followed directly by the book id, so book 12 reads
        // key_quit_show_recommend_times12.
        return (int) getPrefValue(WKRApplication.getInstance(), "key_quit_show_recommend_times"+bookid, 0);
    }

    public static void setQuitShowRecommendTimes(int bookId,int count) {
        // Must build the key exactly like getQuitShowRecommendTimes, or the count is written where
        // it is never read.
        savePrefValue(WKRApplication.getInstance(), "key_quit_show_recommend_times" + bookId, count);
    }

    /**
     * 1 both without an application and when unset.
     */
    public static int getRecommendSettingLocalState() {
        if(WKRApplication.getInstance() == null){
            return 1;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_recommend_setting_local_state", 1);

    }
    public static void setRecommendSettingLocalState(int state) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_recommend_setting_local_state", state);
    }

    /**
     * 1 both without an application and when unset.
     */
    public static int getRecommendSettingConf() {
        if(WKRApplication.getInstance() == null){
            return 1;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_recommend_setting_conf",1);

    }

    public static int getReadPerformanceOpt() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_read_performance_opt",0);

    }

    /**
     * Only the stored value 1 counts as enabled; 0, 2 or any other value reads as disabled.
     */
    public static boolean isReadPerformanceOptEnabled() {
        return getReadPerformanceOpt() == 1;
    }

    /**
     * The download count and time below are separate keys, 0 without an application or when unset.
     */
    public static int getBookDownloadOnlyCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (Integer) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "key_book_download_only_count", 0);
    }

    public static void setBookDownloadOnlyCount(int count) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_book_download_only_count", count);
    }

    public static long getBookDownloadOnlyTime() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        // (Long) matches the 0L default and the boxed long from setBookDownloadOnlyTime.
        return (Long) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "key_book_download_only_time", 0L);
    }

    public static void setBookDownloadOnlyTime(long time) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_book_download_only_time", time);
    }


    /**
     * The getters below read no preference; each returns its literal on every call.
     */
    public static int getFixedZero(){
        return 0;
    }
    public static int getFixedOne(){
        return 1;
    }

    public static int getFixedThree(){
        return 3;
    }

    public static int getFixedEight(){
        return 8;
    }


    public static int getFixedFifteen(){
        return 15;
    }

    public static String getFixedOneString(){
        return "1";
    }

    public static int getFixedFifteenCount(){
        return 15;
    }

    public static int getFixedZeroFlag(){
        return 0;
    }

    public static int getFixedOneFlag(){
        return 1;
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getPermissionCenterConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_permission_center_conf", 0);

    }

    /**
     * Default 1, with no application check on the phone or sdcard permission readers.
     */
    public static int getPermissionPhoneStatus() {
        return (int) getPrefValue(WKRApplication.getInstance(), "key_permission_phone_status", 1);

    }

    public static String getPermissionPhoneUrl() {
        return (String) getPrefValue(WKRApplication.getInstance(), "key_permission_phone_url", "");
    }

    public static String getPermissionPhoneText() {
        // The default text comes from the phone_permission_dialog string resource, so an unset key
        // follows the device language.
        return (String) getPrefValue(WKRApplication.getInstance(),
                "key_permission_phone_text",
                WKRApplication.getInstance().getResources().getString(R.string.phone_permission_dialog));
    }

    public static int getPermissionSdcardStatus() {
        return (int) getPrefValue(WKRApplication.getInstance(), "key_permission_sdcard_status", 1);

    }

    public static String getPermissionSdcardUrl() {
        return (String) getPrefValue(WKRApplication.getInstance(), "key_permission_sdcard_url", "");
    }

    public static String getPermissionSdcardText() {
        // Same pattern with the sdcard_permission_dialog resource as the default.
        return (String) getPrefValue(WKRApplication.getInstance(),
                "key_permission_sdcard_text",
                WKRApplication.getInstance().getResources().getString(R.string.sdcard_permission_dialog));
    }

    public static int getIgnoreSaveBookError() {
        // Kept in appOptFile rather than configFile, and written by setIgnoreSaveBookError.
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "ignore_save_book_error", 0);
    }

    public static void setIgnoreSaveBookError(int errorCode) {
        putPrefValue(WKRApplication.getInstance(), appOptFile, "ignore_save_book_error", errorCode);
    }

    /**
     * The three hot-reading entry texts below are "" without an application or when unset.
     */
    public static String getSearchHotReadingEnterRouter() {
        if(WKRApplication.getInstance() == null){
            return "";
        }

        return (String)getPrefValue(WKRApplication.getInstance(), "key_search_hot_reading_enter_router","");
    }

    public static String getSearchHotReadingEnterTitle() {
        if(WKRApplication.getInstance() == null){
            return "";
        }

        return (String) getPrefValue(WKRApplication.getInstance(), "key_search_hot_reading_enter_title","");
    }

    public static String getSearchHotReadingEnterText() {
        if(WKRApplication.getInstance() == null){
            return "";
        }

        return (String) getPrefValue(WKRApplication.getInstance(), "key_search_hot_reading_enter_text","");
    }

    /**
     * Both hot-reading confs below are ints, 0 without an application or when unset.
     */
    public static int getSearchHotReadingBackConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_search_hot_reading_back_conf",0);

    }
    public static int getSearchHotReadingLoadmoreConf(){
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_search_hot_reading_loadmore_conf",0);

    }

    /**
     * The permission request count and time live in appOptFile, and both setters skip without an
     * application.
     */
    public static int getRequestPermissionCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_request_permission_count", 0);
    }

    public static void setRequestPermissionCount(int requestPermissionCount) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        putPrefValue(WKRApplication.getInstance(), appOptFile, "key_request_permission_count", requestPermissionCount);
    }

    public static long getRequestPermissionTime() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        // (long) works on the Object result because the 0L default selects getLong and returns a
        // Long.
        return (long) getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_request_permission_time", 0L);
    }

    public static void setRequestPermissionTime(long requestPermissionTime) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        putPrefValue(WKRApplication.getInstance(), appOptFile, "key_request_permission_time", requestPermissionTime);
    }

    public static String getPermissionCenterText() {
        // Default text from the permission_center resource. There is no application check here.
        return (String) getPrefValue(WKRApplication.getInstance(), "key_permission_center_text",
                WKRApplication.getInstance().getResources().getString(R.string.permission_center));
    }

    /**
     * The guide-pay counters and times below are separate configFile keys, each 0 without an
     * application or when unset; nothing here ties a count to its time.
     */
    public static int getGuidePayCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_guide_pay_count", 0);

    }

    public static void setGuidePayCount(int count) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_guide_pay_count", count);
    }

    public static long getGuidePayTime() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (long) getPrefValue(WKRApplication.getInstance(), "key_guide_pay_time", 0l);

    }

    /**
     * The parameter is named count but holds the long time; it boxes to Long, so the (long) read
     * in getGuidePayTime matches.
     */
    public static void setGuidePayTime(long count) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_guide_pay_time", count);
    }

    public static int getGuidePayTimeRemind() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_guide_pay_time_remind", 0);

    }

    public static void setGuidePayTimeRemind(int count) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_guide_pay_time_remind", count);
    }

    public static int getGuidePayFeedbackCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_guide_pay_feedback_count", 0);

    }

    public static void setGuidePayFeedbackCount(int count) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_guide_pay_feedback_count", count);
    }

    public static int getGuidePayChapterCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_guide_pay_chapter_count", 0);

    }

    public static void setGuidePayChapterCount(int count) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_guide_pay_chapter_count", count);
    }

    /**
     * Long default 0l. The setter below stores a boxed long under the same key.
     */
    public static long getGuidePayChapterCountTime() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (long) getPrefValue(WKRApplication.getInstance(), "key_guide_pay_chapter_count_time", 0l);

    }

    public static void setGuidePayChapterCountTime(long time) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_guide_pay_chapter_count_time", time);
    }

    public static int getGuidePayFeedbackDialogShow() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_guide_pay_feedback_dialog_show", 0);

    }

    public static void setGuidePayFeedbackDialogShow(int count) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_guide_pay_feedback_dialog_show", count);
    }

    public static int getGuideFreeVideoCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_guide_free_video_count", 0);

    }

    public static void setGuideFreeVideoCount(int count) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_guide_free_video_count", count);
    }

    public static int getGuideVideoCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_guide_video_count", 0);

    }

    public static void setGuideVideoCount(int count) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_guide_video_count", count);
    }

    /**
     * true both without an application and when unset, so the fast-pay option counts as
     * pre-selected until false is stored.
     */
    public static boolean isFastPayDefaultChoose() {
        if(WKRApplication.getInstance() == null){
            return true;
        }

        return (boolean) getPrefValue(WKRApplication.getInstance(), "key_fast_pay_need_default_choose", true);

    }

    public static void setFastPayDefaultChoose(boolean needDefaultChoose) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_fast_pay_need_default_choose", needDefaultChoose);
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getFastPayShowTimes() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_fast_pay_show_times", 0);

    }

    public static void setFastPayShowTimes(int showTimes) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_fast_pay_show_times", showTimes);
    }

    /**
     * Both strong-remind confs below are ints, 0 without an application or when unset.
     */
    public static int getStrongRemindConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_strong_remind_conf", 0);
    }

    public static int getStrongRemindTimeConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_strong_remind_time_conf", 0);
    }

    /**
     * The key is spelled key_strong_reming_show_history in both getter and setter; renaming it in
     * only one place would lose the stored history.
     */
    public static String getStrongRemindShowHistory() {
        if(WKRApplication.getInstance() == null){
            return "";
        }

        return (String) getPrefValue(WKRApplication.getInstance(), "key_strong_reming_show_history","");
    }

    public static void setStrongRemindShowHistory(String showHistory) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_strong_reming_show_history", showHistory);
    }

    /**
     * Long default 0l, matching the boxed long written by setStrongRemindActivityTime.
     */
    public static long getStrongRemindActivityTime() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (long) getPrefValue(WKRApplication.getInstance(), "key_strong_remind_activity_time", 0l);

    }

    public static void setStrongRemindActivityTime(long activityTime) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_strong_remind_activity_time", activityTime);
    }

    /**
     * Returns 0 without an application but -1 when the key is unset, so only -1 means "never
     * stored".
     */
    public static int getSexSelectIsShowBookshelf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_sex_select_is_show_bookshelf", -1);
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getLongClickAddShelfConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_long_click_add_shelf_conf", 0);
    }


    /**
     * The setter has no application check, while getAppReminderSwitch returns 0 without one.
     */
    public static void setAppReminderSwitch(int value) {
        savePrefValue(WKRApplication.getInstance(), "key_app_reminder_status", value);
    }

    public static int getAppReminderSwitch() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_app_reminder_status", 0);
    }

    /**
     * 1 both without an application and when unset.
     */
    public static int getMinePageSexShowConf() {
        if(WKRApplication.getInstance() == null){
            return 1;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_mine_page_sex_show_conf", 1);
    }

    /**
     * No application check; int default 0.
     */
    public static int getGlobalNotificationConf() {

        return (int) getPrefValue(WKRApplication.getInstance(), "key_global_notification_conf", 0);

    }

    /**
     * Default 5 when unset, with no application check.
     */
    public static int getGlobalNotificationBooksDuration() {
        return (int) getPrefValue(WKRApplication.getInstance(), "key_global_notification_books_duration", 5);

    }

    public static int getBookstoreBriefDesc() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_bookstore_brief_desc", 0);
    }

    public static String getBookOneKeyRecBtnText() {
        if(WKRApplication.getInstance() == null){
            return WKRApplication.getInstance().getString(R.string.rec_book);
        }
        // The default button text comes from the rec_book string resource, so an unset key follows
        // the device language.
        return (String) getPrefValue(WKRApplication.getInstance(), "key_book_one_key_rec_btn_text",WKRApplication.getInstance().getString(R.string.rec_book));
    }

    public static String getBookOneKeyRecBtnSuccess() {
        if(WKRApplication.getInstance() == null){
            return WKRApplication.getInstance().getString(R.string.rec_success);
        }
        // Same pattern with the rec_success resource.
        return (String) getPrefValue(WKRApplication.getInstance(), "key_book_one_key_rec_btn_success",WKRApplication.getInstance().getString(R.string.rec_success));
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getBookOneKeyRecSwitchConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_book_one_key_rec_switch_conf",0);
    }

    /**
     * Both reward-ad values below are ints, 0 without an application or when unset.
     */
    public static int getRewardAdLoaderType() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_reward_ad_loader_type", 0);
    }

    public static int getRewardAdSourceWifiAdxHostAd() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_reward_ad_source_wifi_adx_host_ad", 0);
    }

    /**
     * No application check; int default 0.
     */
    public static int getReportGzipOn() {
        return (int) getPrefValue(WKRApplication.getInstance(), "report_gzip_on", 0);
    }

    public static int getForceRefreshBookStoreStatus() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        // Names configFile explicitly through getPrefValueFromFile, which is the same file
        // getPrefValue would use.
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), configFile, "key_force_refresh_book_store_status", 0);
    }

    /**
     * Both recent-read pop values below are ints, 0 without an application or when unset.
     */
    public static int getBookStoreRecentReadPopConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_book_store_recent_read_pop_conf", 0);
    }

    public static int getBookStoreRecentReadPopShowTime() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_book_store_recent_read_pop_show_time", 0);
    }

    public static boolean isCutoutFitOn() {
        if(WKRApplication.getInstance() == null){
            return false;
        }

        // Only the stored int 1 counts as on; 0, 2 or an unset key read as off.
        return (int) getPrefValue(WKRApplication.getInstance(), "key_cutout_fit_on", 0) == 1;

    }

    public static boolean isCutoutFitOnForReader() {
        if(WKRApplication.getInstance() == null){
            return false;
        }

        // Same rule as isCutoutFitOn, under a separate key for the reader.
        return (int) getPrefValue(WKRApplication.getInstance(), "key_cutout_fit_on_for_reader", 0) == 1;

    }

    public static long getPageCancelFrequency(int type){
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        // Each type has its own key, so type 2 reads key_page_cancel_frequency_2, next to the
        // separate _all key kept by setPageCancelFrequencyAll.
        return (long) getPrefValue(WKRApplication.getInstance(), "key_page_cancel_frequency_" + type, 0L);
    }

    public static long getPageCancelFrequencyAll(){
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (long) getPrefValue(WKRApplication.getInstance(), "key_page_cancel_frequency_all", 0L);
    }

    public static void setPageCancelFrequency(int type, long time){
        if(WKRApplication.getInstance() == null){
            return;
        }

        // Builds the key the same way as getPageCancelFrequency; the long boxes to Long, matching
        // that (long) read.
        savePrefValue(WKRApplication.getInstance(), "key_page_cancel_frequency_" + type, time);
    }

    public static void setPageCancelFrequencyAll(long time){
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_page_cancel_frequency_all", time);
    }

    /**
     * The forced-refresh book id, chapter id and seq id below are separate int keys with no
     * application checks.
     */
    public static int getForceRefreshBookstoreBookId() {
        return (int) getPrefValue(WKRApplication.getInstance(), "force_refresh_bookstore_book_id", 0);
    }

    public static void setForceRefreshBookstoreBookId(int id) {
        savePrefValue(WKRApplication.getInstance(), "force_refresh_bookstore_book_id", id);
    }

    public static int getForceRefreshBookstoreChapterId() {
        return (int) getPrefValue(WKRApplication.getInstance(), "force_refresh_bookstore_chapter_id", 0);
    }

    public static void setForceRefreshBookstoreChapterId(int id) {
        savePrefValue(WKRApplication.getInstance(), "force_refresh_bookstore_chapter_id", id);
    }

    public static int getForceRefreshBookstoreChapterSeqId() {
        return (int) getPrefValue(WKRApplication.getInstance(), "force_refresh_bookstore_chapter_seq_id", 0);
    }

    public static void setForceRefreshBookstoreChapterSeqId(int seqId) {
        savePrefValue(WKRApplication.getInstance(), "force_refresh_bookstore_chapter_seq_id", seqId);
    }

    public static long getForeverRefreshTag() {
        // Reads force_refresh_bookstore_tag, the key written by setForceRefreshBookstoreTag, even
        // though the two method names differ.
        return (long) getPrefValue(WKRApplication.getInstance(), "force_refresh_bookstore_tag", 0L);
    }

    public static void setForceRefreshBookstoreTag(long val) {
        savePrefValue(WKRApplication.getInstance(), "force_refresh_bookstore_tag", val);
    }


    public static int getForeverRefreshInterval() {
        // No application check; int default 0.
        return (int) getPrefValue(WKRApplication.getInstance(), "forever_refresh_interval", 0);
    }

    public static List<Integer> getCommentBookIds() {
        // After the first successful parse the cached list is returned on every call, without
        // reading appOptFile again.
        if (commentBookIds != null) {
            return commentBookIds;
        }
        if(WKRApplication.getInstance() == null){
            return null;
        }

        String jsonStr = (String) getPrefValueFromFile(
                WKRApplication.getInstance(),
                appOptFile,
                "key_comment_book_ids",
                ""
        );

        if (StringUtil.isEmpty(jsonStr)) {
            // An empty store returns null and leaves the cache empty, so a later call reads the
            // file again.
            return null;
        }

        try {
            // The parsed list is stored in the static cache before it is returned, and every
            // caller gets that same list object.
            commentBookIds = gson.fromJson(jsonStr, new TypeToken<List<Integer>>(){}.getType());
            return commentBookIds;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getPerfPopNotShow() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_perf_pop_not_show",0);
    }

    public static void setPerfPopNotShow(int show) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_perf_pop_not_show", show);

    }

    public static int getCloseOnepixSplashAd() {
        // Kept in appOptFile; no application check.
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "close_onepix_splash_ad", 0);
    }

    /**
     * The four download values below are configFile ints with default 0 and no application checks.
     */
    public static int getWifiDownloadAdExpiredTime(){
        return (int) getPrefValue(WKRApplication.getInstance(), "key_wifi_download_ad_expired_time", 0);
    }

    public static int getWifiDownloadForegroundMobile(){
        return (int) getPrefValue(WKRApplication.getInstance(), "key_wifi_download_forground_mobile", 0);
    }

    public static int getWifiDownloadMaxMegaMobile(){
        return (int) getPrefValue(WKRApplication.getInstance(), "key_wifi_download_max_mega_mobile", 0);
    }

    public static int getWifiDownloadMaxTriggerCountMobile(){
        return (int) getPrefValue(WKRApplication.getInstance(), "key_wifi_download_max_trigger_count_mobile", 0);
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getReadingInterceptionSwitchConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_reading_interception_switch_conf",0);
    }

    /**
     * 60 both without an application and when unset.
     */
    public static int getReadingInterceptionStopTime() {
        if(WKRApplication.getInstance() == null){
            return 60;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_reading_interception_stop_time",60);
    }

    /**
     * Both shelf style values below are ints, 0 without an application or when unset.
     */
    public static int getBookShelfItemStyleConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_book_shelf_item_style_conf",0);
    }

    public static int getBookShelfInsertRecommendConfStyle() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int) getPrefValue(WKRApplication.getInstance(), "key_book_shelf_insert_recommend_conf_style",0);
    }

    /**
     * The show count and show time below are separate keys; both setters skip without an
     * application.
     */
    public static int getBookShelfInsertRecommendShowCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_book_shelf_insert_recommend_show_count",0);
    }

    public static void setBookShelfInsertRecommendShowCount(int count) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_book_shelf_insert_recommend_show_count",count);
    }

    public static long getBookShelfInsertRecommendShowTime() {
        if(WKRApplication.getInstance() == null){
            return 0l;
        }
        // Long default 0l, matching the boxed long from setBookShelfInsertRecommendShowTime.
        return (long) getPrefValue(WKRApplication.getInstance(), "key_book_shelf_insert_recommend_show_time",0l);
    }

    public static void setBookShelfInsertRecommendShowTime(long time) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_book_shelf_insert_recommend_show_time",time);
    }

    public static void setOutsideBannerShowDayTimes(long time) {
        // No application check; the long boxes to Long.
        savePrefValue(WKRApplication.getInstance(), "key_outside_banner_show_day_times",time);
    }



    public static int getOutsideBannerShowDayCount(){

        // No application check; int default 0.
        return (int)getPrefValue(WKRApplication.getInstance(), "key_outside_banner_show_day_count", 0);
    }

    public static void setOutsideBannerShowDayCount(int count) {
        savePrefValue(WKRApplication.getInstance(), "key_outside_banner_show_day_count",count);
    }

    public static boolean hasNcDialogShownForRead(){
        // Kept in appOptFile with default false, and written by setNcDialogShownForRead.
        return (boolean)getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_has_nc_dialog_show_for_read", false);
    }

    public static void setNcDialogShownForRead(boolean val) {
        putPrefValue(WKRApplication.getInstance(), appOptFile, "key_has_nc_dialog_show_for_read", val);

    }

    public static boolean hasNcDialogShownForClick() {
        // Same as the read flag, under its own key in appOptFile.
        return (boolean)getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_has_nc_dialog_show_for_click", false);

    }

    public static void setNcDialogShownForClick(boolean val) {
        putPrefValue(WKRApplication.getInstance(), appOptFile, "key_has_nc_dialog_show_for_click", val);

    }

    public static int getRecentlyNcDialogType(){
        // Int in appOptFile with default 0.
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_recently_nc_dialog_type", 0);
    }

    public static void setRecentlyNcDialogType(int type) {
        putPrefValue(WKRApplication.getInstance(), appOptFile, "key_recently_nc_dialog_type", type);

    }

    /**
     * No application check; int default 0.
     */
    public static int getReadEncourageButtonStyleConf() {
        return (int)getPrefValue(WKRApplication.getInstance(), "key_read_encourage_button_style_conf", 0);
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getSearchBookReportSwitch() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int)getPrefValue(WKRApplication.getInstance(), "key_search_book_report_switch", 0);

    }

    /**
     * Returns 0 without an application but -1 when unset, the same split as
     * getSexSelectIsShowBookshelf.
     */
    public static int getSexSelectIsClose() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int)getPrefValue(WKRApplication.getInstance(), "key_sex_select_is_close", -1);
    }

    /**
     * "" both without an application and when unset.
     */
    public static String getSexSelectUrl() {
        if(WKRApplication.getInstance() == null){
            return "";
        }
        return (String)getPrefValue(WKRApplication.getInstance(), "key_sex_select_url", "");
    }

    /**
     * Long default 0l; setSexSelectShowTime writes it.
     */
    public static long getSexSelectShowTime() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (long)getPrefValue(WKRApplication.getInstance(), "key_sex_select_show_time", 0l);
    }

    public static void setSexSelectShowTime(long time) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_sex_select_show_time", time);
    }

    /**
     * The day and week show counts below each have their own date key, and nothing here resets a
     * count when its date moves on.
     */
    public static int getSubscribeDialogDayShowTimes() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int)getPrefValue(WKRApplication.getInstance(), "key_subscribe_dialog_day_show_times", 0);

    }

    public static void setSubscribeDialogDayShowTimes(int times) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_subscribe_dialog_day_show_times", times);

    }

    public static long getSubscribeDialogDayShowDate() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (long)getPrefValue(WKRApplication.getInstance(), "key_subscribe_dialog_day_show_date", 0L);

    }

    public static void setSubscribeDialogDayShowDate(long date) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_subscribe_dialog_day_show_date", date);
    }

    public static int getSubscribeDialogWeekShowTimes() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int)getPrefValue(WKRApplication.getInstance(), "key_subscribe_dialog_week_show_times", 0);

    }

    public static void setSubscribeDialogWeekShowTimes(int times) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_subscribe_dialog_week_show_times", times);
    }

    public static long getSubscribeDialogWeekShowDate() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (long)getPrefValue(WKRApplication.getInstance(), "key_subscribe_dialog_week_show_date", 0L);

    }

    public static void setSubscribeDialogWeekShowDate(long date) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_subscribe_dialog_week_show_date", date);
    }

    /**
     * The reward book-end count and time below have no application checks.
     */
    public static int getRewardBookEndRecommendCount() {
        return (int)getPrefValue(WKRApplication.getInstance(), "key_reward_book_end_recommend_count", 0);

    }

    public static void setRewardBookEndRecommendCount(int count) {

        savePrefValue(WKRApplication.getInstance(), "key_reward_book_end_recommend_count", count);
    }

    public static long getRewardBookEndRecommendTime() {

        return (long)getPrefValue(WKRApplication.getInstance(), "key_reward_book_end_recommend_time", 0L);

    }

    public static void setRewardBookEndRecommendTime(long time) {

        savePrefValue(WKRApplication.getInstance(), "key_reward_book_end_recommend_time", time);
    }

    public static boolean isPreNotificationEnabled() {
        // Default true, so pre-notifications count as enabled until false is stored.
        return (boolean)getPrefValue(WKRApplication.getInstance(), "pre_notification_status", true);

    }

    public static boolean isPreH5NotificationEnabled() {
        // Same default true, under its own key for the H5 variant.
        return (boolean)getPrefValue(WKRApplication.getInstance(), "pre_h5_notification_status", true);

    }

    public static void setPreNotificationStatus(boolean status) {
        savePrefValue(WKRApplication.getInstance(), "pre_notification_status", status);

    }

    public static void setPreH5NotificationStatus(boolean status) {
        savePrefValue(WKRApplication.getInstance(), "pre_h5_notification_status", status);

    }

    public static void setAppCacheDirUsed(boolean usedStatus){
        // No application check; the boolean boxes and selects putBoolean.
        savePrefValue(WKRApplication.getInstance(), "key_is_used_app_cache_dir", usedStatus);
    }

    public static boolean isAppCacheDirUsed() {
        // Default false until setAppCacheDirUsed stores true.
        return (boolean)getPrefValue(WKRApplication.getInstance(), "key_is_used_app_cache_dir", false);
    }

    public static int getInnerInstallBannerShow() {
        // No application check; int default 0.
        return (int)getPrefValue(WKRApplication.getInstance(), "key_inner_install_banner_show", 0);

    }
    /**
     * Long default 0l; 0 without an application.
     */
    public static long getLastInstallInnerBannerShowTime(){
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (long)getPrefValue(WKRApplication.getInstance(), "key_last_install_inner_banner_show_time", 0l);

    }
    public static void setLastInstallInnerBannerShowTime(long time){

        if(WKRApplication.getInstance() == null){
            return;
        }

        savePrefValue(WKRApplication.getInstance(), "key_last_install_inner_banner_show_time", time);
    }

    /**
     * The background, page, read, guard, chapter and no-auth push keys below go to configFile
     * through savePrefValue, while the screen-close keys further down use localPushFile.
     */
    public static int getLocalPushBackgroundLimit() {

        return (int)getPrefValue(WKRApplication.getInstance(), "local_push_background_limit", 0);

    }

    public static void setLocalPushBackgroundLimit(int localPushBackgroundLimit) {

        savePrefValue(WKRApplication.getInstance(), "local_push_background_limit", localPushBackgroundLimit);
    }

    public static long getLocalPushBackgroundNotifyTag() {

        // Long default 0l, matching the boxed long from setLocalPushBackgroundNotifyTag.
        return (long)getPrefValue(WKRApplication.getInstance(), "local_push_background_notify_tag", 0l);

    }

    public static void setLocalPushBackgroundNotifyTag(long localPushBackgroundNotifyTag) {

        savePrefValue(WKRApplication.getInstance(), "local_push_background_notify_tag", localPushBackgroundNotifyTag);
    }

    public static int getLocalPushBackgroundNotifyCount() {

        return (int)getPrefValue(WKRApplication.getInstance(), "local_push_background_notify_count", 0);

    }

    public static void setLocalPushBackgroundNotifyCount(int localPushBackgroundNotifyCount) {

        savePrefValue(WKRApplication.getInstance(), "local_push_background_notify_count", localPushBackgroundNotifyCount);
    }

    public static int getLocalPushScreenCloseStatus() {

        // The screen-close keys live in localPushFile. Reading one of them with getPrefValue would
        // search configFile and return the default.
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_screen_close_status", 0);

    }


    public static void setLocalPushScreenCloseStatus(int localPushInfoCanAfterCloseStatus) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_screen_close_status", localPushInfoCanAfterCloseStatus);
    }

    public static int getLocalPushScreenCloseGuardLimit() {

        // Default 2 when unset.
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_screen_close_guard_limit", 2);

    }

    public static void setLocalPushScreenCloseGuardLimit(int localPushScreenCloseGuardLimit) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_screen_close_guard_limit", localPushScreenCloseGuardLimit);
    }

    public static int getLocalPushScreenCloseNotifyCount() {

        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_screen_close_notify_count", 0);

    }

    public static void setLocalPushScreenCloseNotifyCount(int localPushScreenCloseNotifyCount) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_screen_close_notify_count", localPushScreenCloseNotifyCount);
    }

    public static long getLocalPushScreenCloseNotifyTag() {

        // Long default 0l in localPushFile.
        return (long)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_screen_close_notify_tag", 0l);

    }

    public static void setLocalPushScreenCloseNotifyTag(long localPushScreenCloseNotifyTag) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_screen_close_notify_tag", localPushScreenCloseNotifyTag);
    }

    public static int getLocalPushScreenCloseCheckLocalActivity() {

        // Default 2 when unset.
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_screen_close_check_local_activity", 2);

    }
    public static void setLocalPushScreenCloseCheckLocalActivity(int localPushScreenCloseCheckLocalActivity) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_screen_close_check_local_activity", localPushScreenCloseCheckLocalActivity);
    }

    /**
     * No application check; int default 0 in configFile.
     */
    public static int getLocalPushPageLimit() {

        return (int)getPrefValue(WKRApplication.getInstance(), "local_push_page_limit", 0);

    }

    public static void setLocalPushPageLimit(int localPushPageLimit) {

        savePrefValue(WKRApplication.getInstance(), "local_push_page_limit", localPushPageLimit);
    }

    public static int getLocalPushReadLimit() {

        return (int)getPrefValue(WKRApplication.getInstance(), "local_push_read_limit", 0);

    }

    public static void setLocalPushReadLimit(int localPushReadLimit) {

        savePrefValue(WKRApplication.getInstance(), "local_push_read_limit", localPushReadLimit);
    }

    public static int getLocalPushGuardLimit() {

        return (int)getPrefValue(WKRApplication.getInstance(), "local_push_guard_limit", 0);

    }

    public static void setLocalPushGuardLimit(int localPushGuardLimit) {

        savePrefValue(WKRApplication.getInstance(), "local_push_guard_limit", localPushGuardLimit);
    }

    public static int getLocalPushGuardNotifyCount() {

        // No application check; int default 0 in configFile.
        return (int)getPrefValue(WKRApplication.getInstance(), "local_push_guard_notify_count", 0);

    }

    public static void setLocalPushGuardNotifyCount(int localPushGuardNotifyCount) {

        savePrefValue(WKRApplication.getInstance(), "local_push_guard_notify_count", localPushGuardNotifyCount);
    }

    public static long getLocalPushGuardNotifyTag() {

        // Long default 0l in configFile.
        return (long)getPrefValue(WKRApplication.getInstance(), "local_push_guard_notify_tag", 0l);

    }

    public static void setLocalPushGuardNotifyTag(long localPushGuardNotifyTag) {

        savePrefValue(WKRApplication.getInstance(), "local_push_guard_notify_tag", localPushGuardNotifyTag);
    }

    public static int getLocalPushChapterLimit() {

        return (int)getPrefValue(WKRApplication.getInstance(), "local_push_chapter_limit", 0);

    }

    public static void setLocalPushChapterLimit(int localPushChapterLimit) {

        savePrefValue(WKRApplication.getInstance(), "local_push_chapter_limit", localPushChapterLimit);
    }

    public static int getLocalPushGuardNoAuthNotifyCount() {

        // No application check; int default 0 in configFile.
        return (int)getPrefValue(WKRApplication.getInstance(), "local_push_guard_no_auth_notify_count", 0);

    }

    public static void setLocalPushGuardNoAuthNotifyCount(int localPushGuardNoAuthNotifyCount) {

        savePrefValue(WKRApplication.getInstance(), "local_push_guard_no_auth_notify_count", localPushGuardNoAuthNotifyCount);
    }

    public static long getLocalPushGuardNoAuthNotifyTag() {

        // Long default 0l in configFile; setLocalPushGuardNoAuthNotifyTag writes it.
        return (long)getPrefValue(WKRApplication.getInstance(), "local_push_guard_no_auth_notify_tag", 0l);

    }

    public static void setLocalPushGuardNoAuthNotifyTag(long localPushGuardNotifyTag) {

        savePrefValue(WKRApplication.getInstance(), "local_push_guard_no_auth_notify_tag", localPushGuardNotifyTag);
    }

    /**
     * Kept in localPushFile and read back by getTrySilentLoginCounts.
     */
    public static void setTrySilentLoginCounts(int val){
        if(WKRApplication.getInstance() == null){
            return;
        }

        putPrefValue(WKRApplication.getInstance(), localPushFile, "key_try_silent_login_counts", val);
    }

    /**
     * 30 both without an application and when unset.
     */
    public static int getTrySilentLoginAllowCounts(){
        if(WKRApplication.getInstance() == null){
            return 30;
        }

        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_try_silent_login_allow_counts", 30);
    }

    public static void setUpdateAgreementTime(long time){
        // Stored in configFile with no application check; the long boxes to Long.
        savePrefValue(WKRApplication.getInstance(), "key_update_agreement_time", time);
    }

    public static long getUpdateAgreementTime(){
        return (long)getPrefValue(WKRApplication.getInstance(), "key_update_agreement_time", 0L);
    }

    /**
     * Kept in localPushFile; skipped without an application.
     */
    public static void setAgreeSilentLogin(boolean ts){
        if(WKRApplication.getInstance() == null){
            return;
        }

        putPrefValue(WKRApplication.getInstance(), localPushFile, "key_agree_silent_login", ts);
    }

    /**
     * false both without an application and when unset.
     */
    public static boolean isAgreeSilentLogin(){
        if(WKRApplication.getInstance() == null){
            return false;
        }

        return (boolean)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_agree_silent_login", false);
    }

    public static void setAgreeSilentLoginForUpdate(boolean ts){
        if(WKRApplication.getInstance() == null){
            return;
        }

        putPrefValue(WKRApplication.getInstance(), localPushFile, "key_agree_silent_login_for_update", ts);
    }

    /**
     * Same pattern as isAgreeSilentLogin, under its own key for the update flow.
     */
    public static boolean isAgreeSilentLoginForUpdate(){
        if(WKRApplication.getInstance() == null){
            return false;
        }

        return (boolean)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_agree_silent_login_for_update", false);
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getLoginGuideAllowShowCounts(){
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_login_guide_allow_show_counts", 0);
    }

    /**
     * Same empty-list fallbacks as the other list readers, reading from localPushFile. A parse
     * error from fromJson reaches the caller.
     */
    public static List<ConfigRespBean.LoginGuideTimesConf> getLoginGuideTimeList() {
        if(WKRApplication.getInstance() == null){
            return new ArrayList<ConfigRespBean.LoginGuideTimesConf>();
        }
        String timeConf = (String)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_login_guide_time_list","");
        if(StringUtil.isEmpty(timeConf)){
            return new ArrayList<ConfigRespBean.LoginGuideTimesConf>();
        }
        // The TypeToken keeps LoginGuideTimesConf as the element type, so Gson builds those
        // objects instead of maps.
        List<ConfigRespBean.LoginGuideTimesConf> loginGuideTimesConfList = gson.fromJson(timeConf, new TypeToken<List<ConfigRespBean.LoginGuideTimesConf>>() {
        }.getType());
        return loginGuideTimesConfList;
    }

    /**
     * The failure counts below are localPushFile ints; their setters skip without an application.
     */
    public static int getLoginGuideFailureShowCounts(){
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_login_guide_failure_show_counts", 0);
    }

    public static void setLoginGuideFailureShowCounts(int val){
        if(WKRApplication.getInstance() == null){
            return;
        }

        putPrefValue(WKRApplication.getInstance(), localPushFile, "key_login_guide_failure_show_counts", val);
    }

    public static int getUpdateLoginGuideFailureShowCounts(){
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_update_login_guide_failure_show_counts", 0);
    }

    public static void setUpdateLoginGuideFailureShowCounts(int val){
        if(WKRApplication.getInstance() == null){
            return;
        }

        putPrefValue(WKRApplication.getInstance(), localPushFile, "key_update_login_guide_failure_show_counts", val);
    }

    /**
     * The switch and type values below are localPushFile ints, 0 without an application or when
     * unset.
     */
    public static int getUpdateLoginGuideConfSwitchStatus(){
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_update_login_guide_conf_switch_status", 0);
    }

    public static int getUpdateLoginGuideType(){
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_update_login_guide_type", 0);
    }

    public static int getLoginGuideConfSwitchStatus(){
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_login_guide_conf_switch_status", 0);
    }

    public static int getLoginGuideType(){
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_login_guide_type", 0);
    }

    /**
     * Reads the value written by setTrySilentLoginCounts, in the same file.
     */
    public static int getTrySilentLoginCounts(){
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_try_silent_login_counts", 0);
    }

    /**
     * The other-app-home push keys below live in localPushFile and have no application checks.
     */
    public static int getLocalPushOtherAppHomeNotifyCount() {

        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_other_app_home_notify_count", 0);

    }

    public static void setLocalPushOtherAppHomeNotifyCount(int localPushOtherAppHomeNotifyCount) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_other_app_home_notify_count", localPushOtherAppHomeNotifyCount);
    }

    public static int getLocalPushOtherAppHomeStatus() {

        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_other_app_home_status", 0);

    }
    public static void setLocalPushOtherAppHomeStatus(int localPushOtherAppHomeStatus) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_other_app_home_status", localPushOtherAppHomeStatus);

    }

    public static int getLocalPushOtherAppHomeGuardLimit() {

        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_other_app_home_guard_limit", 0);

    }

    public static void setLocalPushOtherAppHomeGuardLimit(int val) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_other_app_home_guard_limit", val);
    }

    public static long getLocalPushOtherAppHomeNotifyTag() {

        // Long default 0L in localPushFile.
        return (long)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_other_app_home_notify_tag", 0L);

    }

    public static void setLocalPushOtherAppHomeNotifyTag(long localPushOtherAppHomeNotifyTag) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_other_app_home_notify_tag", localPushOtherAppHomeNotifyTag);
    }

    /**
     * The new-unlock push keys below use localPushFile, with int defaults of 0 and a long tag.
     */
    public static int getLocalPushNewUnlockNotifyCount() {

        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_new_unlock_notify_count", 0);

    }

    public static void setLocalPushNewUnlockNotifyCount(int localPushNewUnlockNotifyCount) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_new_unlock_notify_count", localPushNewUnlockNotifyCount);
    }

    public static int getLocalPushNewUnlockStatus() {

        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_new_unlock_status", 0);

    }

    public static void setLocalPushNewUnlockStatus(int localPushNewUnlockStatus) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_new_unlock_status", localPushNewUnlockStatus);
    }

    public static int getLocalPushNewUnlockGuardLimit() {

        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_new_unlock_guard_limit", 0);

    }

    public static void setLocalPushNewUnlockGuardLimit(int localPushNewUnlockGuardLimit) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_new_unlock_guard_limit", localPushNewUnlockGuardLimit);
    }

    public static long getLocalPushNewUnlockNotifyTag() {

        return (long)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_new_unlock_notify_tag", 0L);

    }

    public static void setLocalPushNewUnlockNotifyTag(long localPushNewUnlockNotifyTag) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_new_unlock_notify_tag", localPushNewUnlockNotifyTag);
    }


    /**
     * The store push count, limit and tag below sit in localPushFile.
     */
    public static int getLocalPushStoreNotifyCount() {

        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_store_notify_count", 0);

    }

    public static void setLocalPushStoreNotifyCount(int localPushStoreNotifyCount) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_store_notify_count", localPushStoreNotifyCount);
    }

    public static int getLocalPushStoreLimit() {

        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_store_limit", 0);

    }

    public static void setLocalPushStoreLimit(int localPushStoreLimit) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_store_limit", localPushStoreLimit);
    }


    public static long getLocalPushStoreNotifyTag() {

        return (long)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_store_notify_tag", 0L);

    }

    public static void setLocalPushStoreNotifyTag(long localPushStoreNotifyTag) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_store_notify_tag", localPushStoreNotifyTag);
    }


    /**
     * The shelf push count, limit and tag below sit in localPushFile.
     */
    public static int getLocalPushShelfNotifyCount() {

        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_shelf_notify_count", 0);

    }

    public static void setLocalPushShelfNotifyCount(int localPushShelfNotifyCount) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_shelf_notify_count", localPushShelfNotifyCount);
    }

    public static int getLocalPushShelfLimit() {

        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_shelf_limit", 0);

    }

    public static void setLocalPushShelfLimit(int localPushShelfLimit) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_shelf_limit", localPushShelfLimit);
    }


    public static long getLocalPushShelfNotifyTag() {

        return (long)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_shelf_notify_tag", 0L);

    }

    public static void setLocalPushShelfNotifyTag(long localPushShelfNotifyTag) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_shelf_notify_tag", localPushShelfNotifyTag);
    }

    public static long getLocalPushActivityTag() {

        // Long default 0L in localPushFile.
        return (long)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_activity_tag", 0L);

    }

    public static void setLocalPushActivityTag(long localPushActivityTag) {

        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_activity_tag", localPushActivityTag);
    }

    /**
     * The reader notification count and tag below are configFile keys with no application checks.
     */
    public static int getReaderCheckShowNotiCount() {
        return (int)getPrefValue(WKRApplication.getInstance(), "reader_check_show_noti_count", 0);
    }
    public static void setReaderCheckShowNotiCount(int time) {
        savePrefValue(WKRApplication.getInstance(),"reader_check_show_noti_count", time);
    }

    public static long getReaderCheckShowNotiTag() {
        return (long)getPrefValue(WKRApplication.getInstance(), "reader_check_show_noti_tag", 0L);
    }
    public static void setReaderCheckShowNotiTag(long time) {
        savePrefValue(WKRApplication.getInstance(),"reader_check_show_noti_tag", time);
    }

    public static int getUnlockScreenSwitchStatus() {
        // Int in localPushFile with default 0.
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_unlock_screen_switch_status", 0);
    }

    public static void setUnlockScreenSwitchStatus(int status) {
        putPrefValue(WKRApplication.getInstance(), localPushFile, "key_unlock_screen_switch_status", status);
    }

    public static int getUnlockScreenDayCountStatus() {
        // Default 3 when unset.
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_unlock_screen_day_count_status", 3);
    }

    public static int getUnlockScreenCloseCountStatus() {
        // Default 2 when unset.
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_unlock_screen_close_count_status", 2);
    }


    public static long getUnlockScreenDialogShowTime() {
        // Long default 0l. updateUnlockScreenShowStats compares its day with nowTime.
        return  (long) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_unlock_screen_dialog_show_time", 0l);
    }

    public static long getUnlockScreenDialogCloseTime() {
        return  (long) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_unlock_screen_dialog_close_time", 0l);
    }

    public static void setUnlockScreenDialogShowCounts(int count) {
        // Writes the show count; updateUnlockScreenShowStats reads this key inline.
        putPrefValue(WKRApplication.getInstance(), localPushFile, "key_unlock_screen_dialog_show_counts", count);
    }

    public static int getUnlockScreenDialogCloseCounts() {
        return  (int) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_unlock_screen_dialog_close_counts", 0);
    }

    public static void setUnlockScreenDialogCloseCounts(int count) {
        putPrefValue(WKRApplication.getInstance(), localPushFile, "key_unlock_screen_dialog_close_counts", count);
    }


    /**
     * Same same-day rule as the other counters, in localPushFile: on the same local day the show
     * count goes up by one, on another day it restarts at 0, and then the show time becomes
     * nowTime.
     */
    public static void updateUnlockScreenShowStats(long nowTime) {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        now.setTimeInMillis(nowTime);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        long dialogTime = getUnlockScreenDialogShowTime();
        Calendar oldTime = Calendar.getInstance(Locale.getDefault());
        oldTime.setTimeInMillis(dialogTime);
        int oldYear = oldTime.get(Calendar.YEAR);
        int oldMonth = oldTime.get(Calendar.MONTH);
        int oldDay = oldTime.get(Calendar.DAY_OF_MONTH);
        if(oldYear == year && oldMonth == month && oldDay == day){
            // Read inline with getPrefValueFromFile, since there is no named getter for the show
            // count.
            int dialogCount = (int) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_unlock_screen_dialog_show_counts", 0);
            dialogCount++;
            setUnlockScreenDialogShowCounts(dialogCount);
        }else {
            setUnlockScreenDialogShowCounts(0);
        }

        // Saved after the count, so the next call compares against this show.
        putPrefValue(WKRApplication.getInstance(), localPushFile, "key_unlock_screen_dialog_show_time", nowTime);
    }

    /**
     * Mirror of updateUnlockScreenShowStats for closes: same day adds one, another day restarts at
     * 0, then the close time moves to nowTime.
     */
    public static void updateUnlockScreenDialogCloseStats(long nowTime) {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        now.setTimeInMillis(nowTime);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        long dialogTime = getUnlockScreenDialogCloseTime();
        Calendar oldTime = Calendar.getInstance(Locale.getDefault());
        oldTime.setTimeInMillis(dialogTime);
        int oldYear = oldTime.get(Calendar.YEAR);
        int oldMonth = oldTime.get(Calendar.MONTH);
        int oldDay = oldTime.get(Calendar.DAY_OF_MONTH);
        if(oldYear == year && oldMonth == month && oldDay == day){
            int dialogCount = getUnlockScreenDialogCloseCounts();
            dialogCount++;
            setUnlockScreenDialogCloseCounts(dialogCount);
        }else {
            setUnlockScreenDialogCloseCounts(0);
        }

        // Saved last, so the next call compares against this close.
        putPrefValue(WKRApplication.getInstance(), localPushFile, "key_unlock_screen_dialog_close_time", nowTime);
    }

    /**
     * Same empty-list fallbacks as the other NcTimeConf readers, reading from appOptFile.
     */
    public static List<ConfigRespBean.NcTimeConf> getNcTimeList() {
        if(WKRApplication.getInstance() == null){
            return new ArrayList<ConfigRespBean.NcTimeConf>();
        }
        String timeConf = (String)getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_nc_time_list","");
        if(StringUtil.isEmpty(timeConf)){
            return new ArrayList<ConfigRespBean.NcTimeConf>();
        }
        List<ConfigRespBean.NcTimeConf> ncTimeConfList = gson.fromJson(timeConf, new TypeToken<List<ConfigRespBean.NcTimeConf>>() {
        }.getType());
        return ncTimeConfList;
    }


    /**
     * Int in appOptFile with default 0 and no application check.
     */
    public static int getNcIntervalConf() {
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_nc_interval_conf", 0);
    }

    public static int getNcSwitchStatus() {
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_nc_switch_status", 0);
    }

    /**
     * Kept in appOptFile; skipped without an application.
     */
    public static void setIgnoreUpgradeAppVersionInfo(int version) {
        if(WKRApplication.getInstance() == null){
            return;
        }

        putPrefValue(WKRApplication.getInstance(), appOptFile, "key_ignore_upgrade_app_version_info", version);
    }
    public static int getIgnoreUpgradeAppVersionInfo() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int)getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_ignore_upgrade_app_version_info", 0);
    }

    public static int getNcTypeConfig() {
        // Default 1 when unset, read from appOptFile with no application check.
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_nc_type_config", 1);
    }

    public static int getNcValueConfig() {
        // Default 1 when unset, read from appOptFile with no application check.
        return (int)getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_nc_value_config", 1);
    }

    /**
     * Empty list without an application or when unset; otherwise Gson parses a JSON array of
     * strings.
     */
    public static List<String> getNcWhiteList() {
        if(WKRApplication.getInstance() == null){
            return new ArrayList<String>();
        }
        String timeConf = (String)getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_nc_white_list","");
        if(StringUtil.isEmpty(timeConf)){
            return new ArrayList<String>();
        }
        List<String> ncWhiteList = gson.fromJson(timeConf, new TypeToken<List<String>>() {
        }.getType());
        return ncWhiteList;
    }

    public static void setReadAdCacheSize(int type,int cacheSize){
        if(WKRApplication.getInstance() == null){
            return;
        }

        // The type is appended directly to the prefix, so type 3 writes
        // key_read_ad_cache_size_prefix3; getReadAdCacheSize builds the same key.
        savePrefValue(WKRApplication.getInstance(), "key_read_ad_cache_size_prefix" + type, cacheSize);
    }
    public static int getReadAdCacheSize(int type) {
        if(WKRApplication.getInstance() == null){
            return 0;
        }

        return (int)getPrefValue(WKRApplication.getInstance(), "key_read_ad_cache_size_prefix" + type, 0);
    }

    public static int getReadCloseAdStatus() {
        return (int)getPrefValue(WKRApplication.getInstance(), "key_read_close_ad_status", 0);
    }

    public static boolean isReadCloseAdEnabled() {
        // Only the stored value 1 counts as enabled.
        return getReadCloseAdStatus() == 1;
    }

    public static void setReadCloseAdStatus(int status) {
        savePrefValue(WKRApplication.getInstance(), "key_read_close_ad_status",status);
    }

    /**
     * Both read confs below are returned as stored, "" without an application or when unset.
     */
    public static String getReadPageAdConf() {
        if(WKRApplication.getInstance() == null){
            return "";
        }

        return (String) getPrefValue(WKRApplication.getInstance(), "key_read_page_ad_conf","");
    }

    public static String getReadRewardVideoConf() {
        if(WKRApplication.getInstance() == null){
            return "";
        }

        return (String) getPrefValue(WKRApplication.getInstance(), "key_read_reward_video_conf","");
    }

    /**
     * "" both without an application and when unset, which makes both benefit-center checks below
     * false.
     */
    public static String getBenefitCenterUrl(){
        if(WKRApplication.getInstance() == null){
            return "";
        }
        return (String) getPrefValue(WKRApplication.getInstance(), "key_benefit_center_url","");
    }

    public static boolean isBenefitCenterEnabled(){
        // The checks short-circuit left to right. An empty URL returns false before the instance
        // check and the conf read, and only conf 1 enables the entry.
        return !StringUtil.isEmpty(getBenefitCenterUrl()) && WKRApplication.getInstance() != null
                && (int) getPrefValue(WKRApplication.getInstance(), "key_bookshelf_benefit_center_conf", 0) == 1;
    }
    public static boolean isMyAccountBenefitCenterEnabled(){
        // Same order as isBenefitCenterEnabled, with the account page's own conf key.
        return !StringUtil.isEmpty(getBenefitCenterUrl()) && WKRApplication.getInstance() != null
                && (int) getPrefValue(WKRApplication.getInstance(), "key_my_account_benefit_center_conf", 0) == 1;
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getNewChargePrice(){
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_new_charge_price", 0);
    }
    public static void setNewChargePrice(int newChargePrice){
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_new_charge_price", newChargePrice);
    }

    /**
     * Kept in its own shortcutsMenuFile, and "" without an application.
     */
    public static String getShortcutsMenu() {
        if(WKRApplication.getInstance() == null){
            return "";
        }
        return (String) getPrefValueFromFile(WKRApplication.getInstance(), shortcutsMenuFile, "key_shortcuts_menu", "");
    }

    public static void setShortcutsMenu(String menu) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        putPrefValue(WKRApplication.getInstance(), shortcutsMenuFile, "key_shortcuts_menu", menu);
    }

    public static void setNoAuthThreeBooksNotificationAbType(int abType) {
        // The no-auth A/B type and status below live in localPushFile and have no application
        // checks.
        putPrefValue(WKRApplication.getInstance(), localPushFile, "no_auth_three_books_notification_abtype", abType);
    }

    public static int getNoAuthThreeBooksNotificationAbType() {
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "no_auth_three_books_notification_abtype", 0);
    }

    public static void setNoAuthThreeBooksNotificationStatus(int status) {
        putPrefValue(WKRApplication.getInstance(), localPushFile, "no_auth_three_books_notification_status", status);
    }

    public static int getNoAuthThreeBooksNotificationStatus() {
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "no_auth_three_books_notification_status", 0);
    }

    /**
     * 0 without an application and when unset; the setter skips without one.
     */
    public static void setPullAppCount(int count) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_pull_app_count", count);
    }

    public static int getPullAppCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_pull_app_count", 0);
    }

    public static void setBookshelfBookLastAnimTime(long time) {
        // Stores the text from DateUtil2.formatDate rather than the millisecond value, so
        // getBookshelfBookLastAnimTime returns that text.
        String date = DateUtil2.formatDate(time);
        savePrefValue(WKRApplication.getInstance(), "key_bookshelf_book_last_anim_time", date);
    }

    public static String getBookshelfBookLastAnimTime() {
        return (String) getPrefValue(WKRApplication.getInstance(), "key_bookshelf_book_last_anim_time", "");
    }

    public static boolean isChapterSingleBuyClicked() {
        if(WKRApplication.getInstance() == null){
            return false;
        }
        // Only the stored int 1 counts as clicked.
        return (int) getPrefValue(WKRApplication.getInstance(), "key_chapter_single_buy_clicked", 0) == 1;
    }

    public static void setChapterSingleBuyClicked() {
        if(WKRApplication.getInstance() == null){
            return;
        }
        // Always writes the constant 1; nothing in this class sets the flag back to 0.
        savePrefValue(WKRApplication.getInstance(), "key_chapter_single_buy_clicked", 1);
    }

    public static void incrementIntoStoreCount() {
        // Read, add one, write: with 2 stored this saves 3. No application check.
        int count = getIntoStoreCount() + 1;
        savePrefValue(WKRApplication.getInstance(), "into_store_count", count);
    }

    public static int getIntoStoreCount() {
        return (int) getPrefValue(WKRApplication.getInstance(), "into_store_count", 0);
    }

    public static void setLauncherRequestPermission(boolean requested) {
        // The key is spelled key_laucher_is_request_permission in both setter and getter.
        savePrefValue(WKRApplication.getInstance(), "key_laucher_is_request_permission", requested);
    }

    public static boolean isLauncherRequestPermission() {
        return (boolean) getPrefValue(WKRApplication.getInstance(), "key_laucher_is_request_permission", false);
    }

    /**
     * The three device ids below are plain strings in configFile; each setter skips without an
     * application, and each getter returns "" without one.
     */
    public static void setDeviceAaid(String aaid) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_device_aaid", aaid);
    }

    public static void setDeviceOaid(String oaid) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_device_oaid", oaid);
    }

    public static void setDeviceVaid(String vaid) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_device_vaid", vaid);
    }

    public static String getDeviceAaid() {
        if(WKRApplication.getInstance() == null){
            return "";
        }
        return (String) getPrefValue(WKRApplication.getInstance(), "key_device_aaid", "");
    }

    public static String getDeviceOaid() {
        if(WKRApplication.getInstance() == null){
            return "";
        }
        return (String) getPrefValue(WKRApplication.getInstance(), "key_device_oaid", "");
    }

    public static String getDeviceVaid() {
        if(WKRApplication.getInstance() == null){
            return "";
        }
        return (String) getPrefValue(WKRApplication.getInstance(), "key_device_vaid", "");
    }

    /**
     * The outside-install count and times below have no application checks.
     */
    public static void setOutsideInstallGoInstallDayCount(int count) {
        savePrefValue(WKRApplication.getInstance(), "key_outside_install_go_install_day_count", count);
    }

    public static void setOutsideInstallGoInstallDayTimes(long time) {
        savePrefValue(WKRApplication.getInstance(), "key_outside_install_go_install_day_times", time);
    }

    public static int getOutsideInstallGoInstallDayCount() {
        return (int) getPrefValue(WKRApplication.getInstance(), "key_outside_install_go_install_day_count", 0);
    }

    public static long getOutsideInstallGoInstallDayTimes() {
        return (long) getPrefValue(WKRApplication.getInstance(), "key_outside_install_go_install_day_times", 0L);
    }

    /**
     * The outside-banner and install confs below are configFile ints with default 0 and no
     * application checks.
     */
    public static int getOutsideInstallGoInstallCountConf() {
        return (int) getPrefValue(WKRApplication.getInstance(), "key_outside_install_go_install_count_conf", 0);
    }

    public static int getOutsideBannerShowCountConf() {
        return (int) getPrefValue(WKRApplication.getInstance(), "key_outside_banner_show_count_conf", 0);
    }

    public static int getOutsideBannerShowStyleConf() {
        return (int) getPrefValue(WKRApplication.getInstance(), "key_outside_banner_show_style_conf", 0);
    }

    public static int getOutsideBannerTimeConf() {
        return (int) getPrefValue(WKRApplication.getInstance(), "key_outside_banner_time_conf", 0);
    }

    /**
     * Same-day counter that also takes a flag. A call on the same local day adds one only when
     * countShow is true, and a call on a new day resets the count to 0 whatever countShow is.
     */
    public static void updateHotReadingDialogStats(long nowTime, boolean countShow) {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        now.setTimeInMillis(nowTime);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        long lastTime = getLastShowingHotReadingDialogTime();
        // When no show was ever saved (0 or less), the auth time stands in. A first call on the
        // auth day with countShow true takes the count from 0 to 1, while a first call on a later
        // day resets it to 0.
        long savedMills = lastTime <= 0L ? AuthUtil.getAuthTime() : lastTime;
        Calendar saved = Calendar.getInstance(Locale.getDefault());
        saved.setTimeInMillis(savedMills);
        int savedYear = saved.get(Calendar.YEAR);
        int savedMonth = saved.get(Calendar.MONTH);
        int savedDay = saved.get(Calendar.DAY_OF_MONTH);
        if(savedYear == year && savedMonth == month && savedDay == day){
            if (countShow) {
                setEveryDayHotReadingDialogShowingCounts(getEveryDayHotReadingDialogShowingCounts() + 1);
            }
        } else {
            setEveryDayHotReadingDialogShowingCounts(0);
        }
        // Saved even when countShow is false, so a call that counts nothing still marks the day.
        savePrefValue(WKRApplication.getInstance(), "key_last_showing_hot_reading_dialog_time", nowTime);
    }

    private static long getLastShowingHotReadingDialogTime() {
        if(WKRApplication.getInstance() == null){
            return 0L;
        }
        return (long) getPrefValue(WKRApplication.getInstance(), "key_last_showing_hot_reading_dialog_time", 0L);
    }

    /**
     * Skipped without an application; the counter is also written directly by
     * updateHotReadingDialogStats.
     */
    public static void setEveryDayHotReadingDialogShowingCounts(int counts) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_every_day_hot_reading_dialog_showing_counts", counts);
    }

    public static int getEveryDayHotReadingDialogShowingCounts() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_every_day_hot_reading_dialog_showing_counts", 0);
    }

    /**
     * The three SDK switches below are ints, 0 without an application or when unset.
     */
    public static int getEnableBottomBannerAdSdk() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_is_enable_bottom_banner_ad_sdk", 0);
    }

    public static int getEnableFullVideoChapterAdSdk() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_is_enable_full_video_chapter_ad_sdk", 0);
    }

    public static int getEnableSplashSdk() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_is_enable_splash_sdk", 0);
    }

    public static void setEarnTabNumClickCount(int count) {
        // The earn-tab click count and time below have no application checks.
        savePrefValue(WKRApplication.getInstance(), "earn_tab_num_click_count", count);
    }

    public static int getEarnTabNumClickCount() {
        return (int) getPrefValue(WKRApplication.getInstance(), "earn_tab_num_click_count", 0);
    }

    public static void setEarnTabClickTime(long time) {
        savePrefValue(WKRApplication.getInstance(), "earn_tab_click_time", time);
    }

    public static long getEarnTabClickTime() {
        return (long) getPrefValue(WKRApplication.getInstance(), "earn_tab_click_time", 0L);
    }

    public static void setLocalPushCheckActive(int active) {
        // Kept in localPushFile with no application check.
        putPrefValue(WKRApplication.getInstance(), localPushFile, "local_push_check_active", active);
    }

    public static int getLocalPushCheckActive() {
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "local_push_check_active", 0);
    }

    public static void setEnterReaderPage(int value) {
        // The two reader-page values below are configFile ints with default 0 and no application
        // checks.
        savePrefValue(WKRApplication.getInstance(), "enter_reader_page", value);
    }

    public static int getEnterReaderPage() {
        return (int) getPrefValue(WKRApplication.getInstance(), "enter_reader_page", 0);
    }

    public static void setEnterReaderPageSingle(int value) {
        savePrefValue(WKRApplication.getInstance(), "enter_reader_page_single", value);
    }

    public static int getEnterReaderPageSingle() {
        return (int) getPrefValue(WKRApplication.getInstance(), "enter_reader_page_single", 0);
    }

    /**
     * The back conf values below live in localPushFile: count defaults to 1, interval to 21600,
     * switch to 0.
     */
    public static int getBackConfCount() {
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_back_conf_count", 1);
    }

    public static int getBackConfInterval() {
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_back_conf_interval", 21600);
    }

    public static int getBackConfSwitchStatus() {
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_back_conf_switch_status", 0);
    }

    /**
     * The key is spelled key_benefit_activity_opende in both getter and setter.
     */
    public static long getBenefitActivityOpened() {
        if(WKRApplication.getInstance() == null){
            return 0L;
        }
        return (long) getPrefValue(WKRApplication.getInstance(), "key_benefit_activity_opende", 0L);
    }

    public static void setBenefitActivityOpened(long time) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_benefit_activity_opende", time);
    }

    /**
     * The push config values below are ints, 0 without an application or when unset.
     */
    public static int getJpushStatus() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_jpush_config_jpush_status", 0);
    }

    public static int getQingPushStatus() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_jpush_config_qing_push_status", 0);
    }

    public static int getMaxQingPushCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_jpush_config_max_qing_push_count", 0);
    }

    public static int getMaxWakeCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_jpush_config_max_wake_count", 0);
    }

    public static int getWakeAppPercent() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_jpush_config_wake_app_percent", 0);
    }

    /**
     * The two quit-dialog slot ids below are written to configFile and skipped without an
     * application.
     */
    public static void setQuitAppDialogSlotId(int slotId) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_quit_app_dialog_slot_id", slotId);
    }

    public static void setQuitAppDialogNightSlotId(int slotId) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_quit_app_dialog_night_slot_id", slotId);
    }

    /**
     * The pop data string is kept in appOptFile, and getQuitAppDialogPopData reads it back from
     * there.
     */
    public static void setQuitAppDialogPopData(String data) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        putPrefValue(WKRApplication.getInstance(), appOptFile, "key_quit_app_dialog_pop_data", data);
    }

    public static String getQuitAppDialogPopData() {
        if(WKRApplication.getInstance() == null){
            return "";
        }
        return (String) getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_quit_app_dialog_pop_data", "");
    }

    /**
     * "" both without an application and when unset.
     */
    public static String getMainTabConfig() {
        if(WKRApplication.getInstance() == null){
            return "";
        }
        return (String) getPrefValue(WKRApplication.getInstance(), "main_tab_config", "");
    }

    /**
     * The reward download count and time below are separate keys, 0 without an application or when
     * unset.
     */
    public static int getRewardBookDownloadOnlyCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_reward_book_download_only_count", 0);
    }

    public static void setRewardBookDownloadOnlyCount(int count) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_reward_book_download_only_count", count);
    }

    public static long getRewardBookDownloadOnlyTime() {
        if(WKRApplication.getInstance() == null){
            return 0L;
        }
        return (long) getPrefValue(WKRApplication.getInstance(), "key_reward_book_download_only_time", 0L);
    }

    public static void setRewardBookDownloadOnlyTime(long time) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_reward_book_download_only_time", time);
    }

    /**
     * Both tab category confs below are ints, 0 without an application or when unset.
     */
    public static int getTabCategoryConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_tab_category_conf", 0);
    }

    public static int getTabCategoryNewConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_tab_category_new_conf", 0);
    }

    public static void setTabCategoryNewConf(int conf) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_tab_category_new_conf", conf);
    }

    /**
     * The store is a list of "bookId_chapterId," entries, each ending with a comma.
     */
    public static boolean isFreeFakePayChapterShown(int bookId, int chapterId) {
        String shownChapters = (String) getPrefValueFromFile(WKRApplication.getInstance(), freeFakePayPopFile, "key_free_fake_pay_showed_chapters", "");
        String chapterKey = bookId + "_" + chapterId;
        // Prefixing "," makes every entry read as ",id,", so a search cannot match inside another
        // id. Stored "12_3,45_6," becomes ",12_3,45_6,": chapter 5_6 is not found and 45_6 is.
        return !TextUtils.isEmpty(shownChapters) && ("," + shownChapters).contains("," + chapterKey + ",");
    }

    public static void addFreeFakePayShownChapter(int bookId, int chapterId) {
        // Appends with no duplicate check and no size bound, so calling it twice for the same
        // chapter turns "" into "12_3," and then "12_3,12_3,".
        String shownChapters = (String) getPrefValueFromFile(WKRApplication.getInstance(), freeFakePayPopFile, "key_free_fake_pay_showed_chapters", "") + bookId + "_" + chapterId + ",";
        putPrefValue(WKRApplication.getInstance(), freeFakePayPopFile, "key_free_fake_pay_showed_chapters", shownChapters);
    }

    /**
     * No application check; int default 0.
     */
    public static int getBookDetailShowRecommend() {
        return (int) getPrefValue(WKRApplication.getInstance(), "key_book_detail_show_recommend", 0);
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getBookDetailChapterConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_book_detail_chapter_conf", 0);
    }

    /**
     * The three exit push counters below are configFile ints with no application checks.
     */
    public static void setLocalPushExitAppForLessNChapterNoSearchCount(int count) {
        savePrefValue(WKRApplication.getInstance(), "local_push_exit_app_for_less_n_chapter_no_search_count", count);
    }

    public static int getLocalPushExitAppForLessNChapterNoSearchCount() {
        return (int) getPrefValue(WKRApplication.getInstance(), "local_push_exit_app_for_less_n_chapter_no_search_count", 0);
    }

    public static void setLocalPushExitAppForMoreNChapterCount(int count) {
        savePrefValue(WKRApplication.getInstance(), "local_push_exit_app_for_more_n_chapter_count", count);
    }

    public static int getLocalPushExitAppForMoreNChapterCount() {
        return (int) getPrefValue(WKRApplication.getInstance(), "local_push_exit_app_for_more_n_chapter_count", 0);
    }

    public static void setLocalPushExitReadpageForLessNChapterCount(int count) {
        savePrefValue(WKRApplication.getInstance(), "local_push_exit_readpage_for_less_n_chapter_count", count);
    }

    public static int getLocalPushExitReadpageForLessNChapterCount() {
        return (int) getPrefValue(WKRApplication.getInstance(), "local_push_exit_readpage_for_less_n_chapter_count", 0);
    }

    public static List<Integer> getRewardBookIdList() {
        if(WKRApplication.getInstance() == null){
            return new ArrayList<Integer>();
        }
        // Read from its own file, Reward_Info_Temp_Cache, which is not among the named file
        // fields. Empty text gives a new empty list.
        String jsonStr = (String) getPrefValueFromFile(WKRApplication.getInstance(), "Reward_Info_Temp_Cache", "key_reward_book_id_list", "");
        if(StringUtil.isEmpty(jsonStr)){
            return new ArrayList<Integer>();
        }
        // Parse errors are not caught here, and the parsed list is returned as is.
        List<Integer> bookIds = gson.fromJson(jsonStr, new TypeToken<List<Integer>>() {
        }.getType());
        return bookIds;
    }

    public static void addRewardBookId(int bookId) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        List<Integer> bookIds = getRewardBookIdList();
        // Gson can return null, for example for the stored text null, so a fresh list is created
        // before adding.
        if (bookIds == null) {
            bookIds = new ArrayList<>();
        }
        // Appends even when the id is already present: [3, 5] with 5 becomes [3, 5, 5]. The whole
        // list is then rewritten as JSON.
        bookIds.add(Integer.valueOf(bookId));
        String jsonStr = gson.toJson(bookIds);
        putPrefValue(WKRApplication.getInstance(), "Reward_Info_Temp_Cache", "key_reward_book_id_list", jsonStr);
    }

    /**
     * Drops expired entries from the stored bubble book list and tells whether the bubble may be
     * shown for the book: always when limit is -1 or the book is already listed, otherwise only
     * while the list holds fewer than limit books.
     */
    public static boolean canShowReadBubbleForBook(int bookId, int limit) {
        boolean canShow = true;
        // -1 means no limit, and the stored list is neither read nor pruned.
        if (limit == -1) {
            return true;
        }
        ReadBubbleBookLimitConfigBean bean = getReadBubbleBookLimitConfig();
        // A null bean, for example without an application, leaves canShow true.
        if (bean != null) {
            List<ReadBubbleBookLimitConfigBean.Data> bookLimitList = bean.bookLimitList;
            if (bookLimitList != null) {
                Iterator<ReadBubbleBookLimitConfigBean.Data> iterator = bookLimitList.iterator();
                boolean changed = false;
                while (iterator.hasNext()) {
                    ReadBubbleBookLimitConfigBean.Data data = iterator.next();
                    // The first pass removes entries whose isEffective() is false; null entries
                    // are skipped and kept.
                    if (data == null || data.isEffective()) {
                        continue;
                    }
                    iterator.remove();
                    changed = true;
                }
                // bookLimitList and bean.bookLimitList are the same list, so overflow uses the
                // size after the first pass. With limit 2 and three live entries, overflow is 1.
                int overflow = bean.bookLimitList.size() - limit;
                iterator = bookLimitList.iterator();
                // Removes from the front, which holds the earliest recorded books because
                // recordReadBubbleBook appends at the end. With limit 0, every entry is removed.
                while (overflow > 0 && iterator.hasNext()) {
                    iterator.next();
                    iterator.remove();
                    overflow--;
                    changed = true;
                }
                if (changed) {
                    // Writes back only when a pass removed something, so a check that changed
                    // nothing does not touch storage.
                    savePrefValue(WKRApplication.getInstance(), "key_read_bubble_book_limit_config", jsonConverter.toJson(bean));
                }
                for (ReadBubbleBookLimitConfigBean.Data data : bean.bookLimitList) {
                    // A book already in the trimmed list may show again, which is why a listed
                    // book returns true even when the list is full.
                    if (data != null && bookId == data.bookId) {
                        return true;
                    }
                }
                // With limit 2 and [B, C] left after trimming, book B returned true above, while
                // book D gets here with size 2 >= 2 and is refused. With limit 0, any unlisted
                // book is refused.
                if (bean.bookLimitList.size() >= limit) {
                    canShow = false;
                }
            }
        }
        return canShow;
    }

    public static void recordReadBubbleBook(int bookId, int limit) {
        // A limit of 0 or below, including the no-limit value -1, records nothing. The list is not
        // trimmed here; canShowReadBubbleForBook does that.
        if (limit <= 0) {
            return;
        }
        if (WKRApplication.getInstance() == null) {
            return;
        }
        ReadBubbleBookLimitConfigBean bean = getReadBubbleBookLimitConfig();
        if (bean == null) {
            bean = new ReadBubbleBookLimitConfigBean();
        }
        if (bean.bookLimitList == null) {
            bean.bookLimitList = new ArrayList<>();
        }
        for (ReadBubbleBookLimitConfigBean.Data data : bean.bookLimitList) {
            // A book already listed keeps its original showTime and nothing is written.
            if (data != null && bookId == data.bookId) {
                return;
            }
        }
        ReadBubbleBookLimitConfigBean.Data data = new ReadBubbleBookLimitConfigBean.Data();
        // Times come from TimeHelper rather than System.currentTimeMillis, so they follow the same
        // clock as the isEffective() checks.
        data.showTime = TimeHelper.getInstance().currentTimeMillis();
        data.bookId = bookId;
        bean.bookLimitList.add(data);
        savePrefValue(WKRApplication.getInstance(), "key_read_bubble_book_limit_config", jsonConverter.toJson(bean));
    }

    /**
     * The first non-null entry for the book decides: the bubble may show when that entry's
     * isEffective() is false. A book with no entry, or a null config, may show.
     */
    public static boolean canShowReadBubble(int bookId) {
        ReadBubbleShowConfigBean bean = getReadBubbleShowConfig();
        if (bean != null) {
            List<ReadBubbleShowConfigBean.Data> showList = bean.showList;
            if (showList != null) {
                for (ReadBubbleShowConfigBean.Data data : showList) {
                    if (data == null || bookId != data.bookId) {
                        continue;
                    }
                    return !data.isEffective();
                }
            }
        }
        return true;
    }

    /**
     * Refreshes the book's show time or appends it, and in the same pass drops other books whose
     * isEffective() is false; the JSON is rewritten on every call.
     */
    public static void recordReadBubbleShow(int bookId) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        ReadBubbleShowConfigBean bean = getReadBubbleShowConfig();
        if (bean == null) {
            bean = new ReadBubbleShowConfigBean();
        }
        if (bean.showList == null) {
            bean.showList = new ArrayList<>();
        }
        boolean found = false;
        Iterator<ReadBubbleShowConfigBean.Data> iterator = bean.showList.iterator();
        while (iterator.hasNext()) {
            ReadBubbleShowConfigBean.Data data = iterator.next();
            if (data == null) {
                continue;
            }
            if (bookId == data.bookId) {
                data.showTime = TimeHelper.getInstance().currentTimeMillis();
                found = true;
                // continue instead of break keeps the scan going, so stale entries after the match
                // are also pruned and any duplicate entries for the book all get the new time.
                continue;
            }
            if (!data.isEffective()) {
                iterator.remove();
            }
        }
        if (!found) {
            ReadBubbleShowConfigBean.Data data = new ReadBubbleShowConfigBean.Data();
            data.showTime = TimeHelper.getInstance().currentTimeMillis();
            data.bookId = bookId;
            bean.showList.add(data);
        }
        // Written even when nothing changed except the refreshed time.
        savePrefValue(WKRApplication.getInstance(), "key_read_bubble_book_show_config", jsonConverter.toJson(bean));
    }

    private static ReadBubbleBookLimitConfigBean getReadBubbleBookLimitConfig() {
        if (WKRApplication.getInstance() == null) {
            return null;
        }
        // Returns null only without an application. The "" default is handed to the converter as
        // is.
        String jsonStr = (String) getPrefValue(WKRApplication.getInstance(), "key_read_bubble_book_limit_config", "");
        return jsonConverter.fromJson(jsonStr, ReadBubbleBookLimitConfigBean.class);
    }

    private static ReadBubbleShowConfigBean getReadBubbleShowConfig() {
        if (WKRApplication.getInstance() == null) {
            return null;
        }
        // Same pattern as getReadBubbleBookLimitConfig, under the show-config key.
        String jsonStr = (String) getPrefValue(WKRApplication.getInstance(), "key_read_bubble_book_show_config", "");
        return jsonConverter.fromJson(jsonStr, ReadBubbleShowConfigBean.class);
    }

    public static ReadChapterCountInfoBean getReadChapterCountInfo() {
        if (WKRApplication.getInstance() == null) {
            return null;
        }
        // The "" default goes to the converter as is; null is returned only without an
        // application.
        String jsonStr = (String) getPrefValue(WKRApplication.getInstance(), "key_recent_read_chapter_info", "");
        return jsonConverter.fromJson(jsonStr, ReadChapterCountInfoBean.class);
    }

    /**
     * Adds the read chapters to today's entry and keeps at most the configured interval of days.
     */
    public static void addReadChapterCount(int chapterCount) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        // A count of 0 returns before touching storage. Negative counts are not filtered and lower
        // the day's total.
        if (chapterCount == 0) {
            return;
        }
        ConfigRespBean.HomeAppAdDialogConfig config = GlobalConfigUtils.getHomeAppAdDialogConfig();
        // Without the dialog config nothing is recorded, so counts accumulate only while that
        // config exists.
        if (config == null) {
            return;
        }
        int interval = config.interval;
        // An interval of 0 or below is treated as 1, which keeps only the newest entry.
        if (interval <= 0) {
            interval = 1;
        }
        ReadChapterCountInfoBean bean = getReadChapterCountInfo();
        if (bean == null) {
            bean = new ReadChapterCountInfoBean();
        }
        if (bean.chapterCountInfo == null) {
            bean.chapterCountInfo = new ArrayList<>();
        }
        List<ReadChapterCountInfoBean.Data> chapterCountInfo = bean.chapterCountInfo;
        boolean found = false;
        for (ReadChapterCountInfoBean.Data data : chapterCountInfo) {
            // Every entry dated on the same day as now gets the count, so duplicate same-day
            // entries would each be increased.
            if (data == null || !DateUtil2.isSameDay(data.date, TimeHelper.getInstance().currentTimeMillis())) {
                continue;
            }
            data.chapterCount += chapterCount;
            found = true;
        }
        // A new day appends at the end, so entries stay in the order they were recorded.
        if (!found) {
            ReadChapterCountInfoBean.Data data = new ReadChapterCountInfoBean.Data();
            data.chapterCount = chapterCount;
            data.date = TimeHelper.getInstance().currentTimeMillis();
            chapterCountInfo.add(data);
        }
        // Trims oldest first, from the front, by number of entries rather than date span. With
        // interval 3 and entries for days 1, 2 and 3, a read on day 7 appends a fourth,
        // removeCount is 1, and days 2, 3 and 7 remain.
        int removeCount = chapterCountInfo.size() - interval;
        if (removeCount > 0) {
            for (int index = 0; index < removeCount; index++) {
                chapterCountInfo.remove(0);
            }
        }
        // Rewrites the whole bean as JSON after every non-zero count.
        savePrefValue(WKRApplication.getInstance(), "key_recent_read_chapter_info", jsonConverter.toJson(bean));
    }

    public static int getReadAdNewColorConf() {
        // No application check; int default 0.
        return (int) getPrefValue(WKRApplication.getInstance(), "key_read_ad_new_color_conf", 0);
    }

    public static int getReadAdColorStyle() {
        return GlobalConfigUtils.getReadAdColorStyle();
    }

    public static boolean isReadMoreNChapters() {
        // The key is spelled read_more_n_chaptes in both getter and setter.
        return (boolean) getPrefValue(WKRApplication.getInstance(), "read_more_n_chaptes", false);
    }

    public static void setReadMoreNChapters(boolean readMore) {
        savePrefValue(WKRApplication.getInstance(), "read_more_n_chaptes", readMore);
    }

    /**
     * Long default 0L with no application check; the setter below boxes its long to match.
     */
    public static long getBookShelfBubbleCloseTime() {
        return (long) getPrefValue(WKRApplication.getInstance(), "key_book_shelf_bubble_close_time", 0L);
    }

    public static void setBookShelfBubbleCloseTime(long time) {
        savePrefValue(WKRApplication.getInstance(), "key_book_shelf_bubble_close_time", time);
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getNetworkCheckConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_network_check_conf", 0);
    }

    public static int getReadBackAddBookshelfPopConfChapter() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        // The chapter, page and status values here live in appOptFile. The status below defaults
        // to 1 when unset but gives 0 without an application.
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_read_back_add_bookshelf_pop_conf_chapter", 0);
    }

    public static int getReadBackAddBookshelfPopConfPage() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_read_back_add_bookshelf_pop_conf_page", 0);
    }

    public static int getReadBackAddBookshelfPopConfStatus() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), appOptFile, "key_read_back_add_bookshelf_pop_conf_status", 1);
    }

    /**
     * Each signed-in account reads its own key, the prefix plus the MD5 of its id, so one
     * account's time does not carry over to another; without an id, one shared key is used.
     */
    public static long getTreasureBowlGainTime() {
        if(WKRApplication.getInstance() == null){
            return 0L;
        }
        // the key is bound to the current account when it has an id
        String key = !TextUtils.isEmpty(AuthUtil.getAuthInfo().id) ? "key_treasure_bowl_gain_time" + Md5Util.md5(AuthUtil.getAuthInfo().id)
                : "key_treasure_bowl_gain_time";
        return (long) getPrefValue(WKRApplication.getInstance(), key, 0L);
    }

    public static void setTreasureBowlGainTime(long time) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        // Must build the key exactly as getTreasureBowlGainTime does, or the saved time is never
        // found.
        String key = !TextUtils.isEmpty(AuthUtil.getAuthInfo().id) ? "key_treasure_bowl_gain_time" + Md5Util.md5(AuthUtil.getAuthInfo().id)
                : "key_treasure_bowl_gain_time";
        savePrefValue(WKRApplication.getInstance(), key, time);
    }

    public static boolean isSplashImgMatEnabled() {
        if(WKRApplication.getInstance() == null){
            return false;
        }
        // Only the stored int 1 counts as enabled.
        return (int) getPrefValue(WKRApplication.getInstance(), "key_splash_img_mat_enable", 0) == 1;
    }

    public static long getNewAppOpenTime() {
        if(WKRApplication.getInstance() == null){
            return 0L;
        }
        // Long default 0L; setNewAppOpenTime boxes its long to match.
        return (long) getPrefValue(WKRApplication.getInstance(), "key_new_app_open_time", 0L);
    }

    public static void setNewAppOpenTime(long time) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_new_app_open_time", time);
    }

    public static void setReadFontChangeDialog(boolean shown) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        // Boolean in configFile, skipped without an application; isReadFontChangeDialog reads it
        // with default false.
        savePrefValue(WKRApplication.getInstance(), "key_read_font_change_dialog", shown);
    }

    public static boolean isReadFontChangeDialog() {
        if(WKRApplication.getInstance() == null){
            return false;
        }
        return (boolean) getPrefValue(WKRApplication.getInstance(), "key_read_font_change_dialog", false);
    }

    /**
     * Both font-change dialog ints below are 0 without an application or when unset.
     */
    public static int getReadFontChangeDialogCloseToPop() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_read_font_change_dialog_close_to_pop", 0);
    }

    public static int getReadFontChangeDialogShowCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_read_font_change_dialog_show_count", 0);
    }

    /**
     * Stores the start of the current day, in seconds, as the activity open time tag.
     */
    public static void updateActivityOpenTimeTagToday() {
        // Calendar.getInstance uses the default time zone, so the tag is local midnight. Every
        // moment of one local day gives the same tag, which lets updateActivityOpenTimeTag skip
        // repeated writes.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Divided by 1000, so the tag is in seconds, unlike the millisecond times stored elsewhere
        // in this class.
        updateActivityOpenTimeTag(calendar.getTimeInMillis() / 1000L);
    }

    public static void updateActivityOpenTimeTag(long timeTag) {
        // The static copy starts at 0 in each process, so the first call after a start writes even
        // when the file already holds the same tag; later calls with that tag write nothing.
        if (timeTag != lastActivityOpenTimeTag) {
            putPrefValue(WKRApplication.getInstance(), localPushFile, "any_activity_open_timetag", timeTag);
            // Updated only when a write was made, keeping the copy equal to the last tag this
            // process stored.
            lastActivityOpenTimeTag = timeTag;
        }
    }

    public static long getActivityOpenTimeTag() {
        // Returns seconds, as written by updateActivityOpenTimeTag, with 0 when unset.
        return (long) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "any_activity_open_timetag", 0L);
    }

    /**
     * 4 both without an application and when unset, read from configFile by name.
     */
    public static int getReadBookChapterNum() {
        if(WKRApplication.getInstance() == null){
            return 4;
        }
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), configFile, "key_read_book_chapter_num", 4);
    }

    /**
     * 0 without an application but 1 when an application exists and the key is unset.
     */
    public static int getTodayReadReportStatus() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), configFile, "key_today_read_report_status", 1);
    }

    /**
     * The two recent-read ints below are stored in configFile and skipped without an application.
     */
    public static void setReadRecentFirstOpen(int value) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_read_recent_first_open", value);
    }

    public static int getReadRecentFirstOpen() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_read_recent_first_open", 0);
    }

    public static void setReadRecentResumeShow(int value) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_read_recent_resume_show", value);
    }

    public static int getReadRecentResumeShow() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_read_recent_resume_show", 0);
    }

    public static void setReadBookNewWapScrollFontSize(int size) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_read_book_new_wap_scroll_font_size", size);
    }

    /**
     * 1 both without an application and when unset.
     */
    public static int getReadBookNewWapScrollFontSize() {
        if(WKRApplication.getInstance() == null){
            return 1;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_read_book_new_wap_scroll_font_size", 1);
    }

    /**
     * 0 without an application but 2000 when unset.
     */
    public static int getReadBookNewScrollDuration() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_read_book_new_scroll_duration", 2000);
    }

    /**
     * The keys below are spelled key_book_shelf_login_guid_conf and
     * key_book_shelf_login_guid_iamge, and reads must use those exact spellings.
     */
    public static int getBookShelfLoginGuideConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_book_shelf_login_guid_conf", 0);
    }

    public static String getBookShelfLoginGuideImage() {
        if(WKRApplication.getInstance() == null){
            return "";
        }
        return (String) getPrefValue(WKRApplication.getInstance(), "key_book_shelf_login_guid_iamge", "");
    }

    /**
     * Kept in localPushFile; 0 without an application and when unset.
     */
    public static int getAppVersionCode() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_app_version_code", 0);
    }

    public static void setAppVersionCode(int versionCode) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        putPrefValue(WKRApplication.getInstance(), localPushFile, "key_app_version_code", versionCode);
    }

    public static int getLocalPushTodayNcDialogShowCounts() {
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_today_nc_dialog_show_counts_for_day", 0);
    }

    public static void setUnlockScreenDialogCloseCountsPlaceholderGuard() {
    }

    /**
     * 0 without an application and when unset; setNewRewardGridSelected writes it.
     */
    public static int getNewRewardGridSelected() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_new_reward_grid_selected", 0);
    }

    public static void setNewRewardGridSelected(int selected) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_new_reward_grid_selected", selected);
    }

    /**
     * The key is spelled key_scroll_change_page_model_show_guid in both getter and setter.
     */
    public static int getScrollChangePageModelShowGuide() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_scroll_change_page_model_show_guid", 0);
    }

    public static void setScrollChangePageModelShowGuide(int value) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "key_scroll_change_page_model_show_guid", value);
    }

    /**
     * Stored in configFile; the getter below returns 0 without an application or when unset.
     */
    public static void setGlobalCoverUiConf(int conf) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        savePrefValue(WKRApplication.getInstance(), "global_cover_ui_conf", conf);
    }

    public static int getGlobalCoverUiConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "global_cover_ui_conf", 0);
    }

    public static int getNoAuthLocalPushCheckActive() {
        // Kept in localPushFile with no application check.
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "no_auth_local_push_check_active", 0);
    }

    public static void setNoAuthLocalPushCheckActive(int active) {
        putPrefValue(WKRApplication.getInstance(), localPushFile, "no_auth_local_push_check_active", active);
    }

    public static int getNoAuthLocalPushGuardLimit() {
        // Unlike the check-active flag above, this limit is kept in configFile.
        return (int) getPrefValue(WKRApplication.getInstance(), "no_auth_local_push_guard_limit", 0);
    }

    public static void setNoAuthLocalPushGuardLimit(int limit) {
        savePrefValue(WKRApplication.getInstance(), "no_auth_local_push_guard_limit", limit);
    }

    public static long getNoAuthLocalRefreshIconPreTime() {
        // Long default 0L with no application check; the setter below boxes its long to match.
        return (long) getPrefValue(WKRApplication.getInstance(), "no_auth_local_refresh_icon_pre_time", 0L);
    }

    public static void setNoAuthLocalRefreshIconPreTime(long time) {
        savePrefValue(WKRApplication.getInstance(), "no_auth_local_refresh_icon_pre_time", time);
    }

    public static void setNoAuthLocalPushDelay(int delay) {
        // Written to localPushFile with no application check.
        putPrefValue(WKRApplication.getInstance(), localPushFile, "no_auth_local_push_delay", delay);
    }

    public static int getLocalPushGuardNoAuthNotifyTimestamp() {
        return (int) getPrefValue(WKRApplication.getInstance(), "local_push_guard_no_auth_notify_timestamp", 0);
    }

    /**
     * "" both without an application and when unset.
     */
    public static String getBookshelfBenefitCenterUnsigninIcon() {
        if(WKRApplication.getInstance() == null){
            return "";
        }
        return (String) getPrefValue(WKRApplication.getInstance(), "key_bookshelf_benefit_center_unsignin_icon", "");
    }

    /**
     * Both hot-reading counts below are ints, 0 without an application or when unset.
     */
    public static int getBookshelfHotReadingDialogCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_bookshelf_hot_reading_dialog_count", 0);
    }

    public static int getBookshelfHotReadingShowingScreenCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_bookshelf_hot_reading_showing_screen_count", 0);
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getReadForceRecommendConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_read_force_recommend_conf", 0);
    }

    public static int getValidCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        // Reads the same date plus "_valid" key as setValidCount, so a new day reads 0 until it is
        // written.
        return (int) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, DateUtil2.getTodayDate() + "_valid", 0);
    }

    public static void setAppActivateTime(long time) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        // Stores the formatted date text from DateUtil2.formatDate, not milliseconds, so
        // getAppActivateTime returns that text.
        putPrefValue(WKRApplication.getInstance(), localPushFile, "key_app_activate_time", DateUtil2.formatDate(time));
    }

    public static String getAppActivateTime() {
        if(WKRApplication.getInstance() == null){
            return "";
        }
        return (String) getPrefValueFromFile(WKRApplication.getInstance(), localPushFile, "key_app_activate_time", "");
    }

    public static void setDailyLocalPushCount(int count) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        // The key is today's date string itself, the same key getDailyLocalPushCount reads.
        putPrefValue(WKRApplication.getInstance(), localPushFile, DateUtil2.getTodayDate(), count);
    }

    /**
     * The values below are configFile keys with no application checks: ints default to 0, and the
     * clipboard text defaults to "".
     */
    public static int getReadMenuShowAddShelfConf() {
        return (int) getPrefValue(WKRApplication.getInstance(), "key_read_menu_show_add_shelf_conf", 0);
    }

    public static int getBubbleAdConf() {
        return (int) getPrefValue(WKRApplication.getInstance(), "key_bubble_ad_conf", 0);
    }

    public static String getGuideBookClipboard() {
        return (String) getPrefValue(WKRApplication.getInstance(), "key_guid_book_clipboard", "");
    }

    public static int getReadNotifyDelay() {
        return (int) getPrefValue(WKRApplication.getInstance(), "read_notify_delay", 0);
    }

    public static int getReadNotifyNum() {
        return (int) getPrefValue(WKRApplication.getInstance(), "read_notify_num", 0);
    }

    public static int getChapterEndAdVideoIsNotScroll() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_chapter_end_ad_video_is_not_scroll", 0);
    }

    /**
     * Returns the first comma-separated entry stored under the given scene key.
     */
    public static String getSceneFirstValue(String sceneKey) {
        String result = "";
        // A null or empty key returns "" without reading anything.
        if (!TextUtils.isEmpty(sceneKey)) {
            String value = (String) getPrefValue(WKRApplication.getInstance(), sceneKey, "");
            // Logs the key and its stored value at debug level on each call.
            LogUtil.d("LiamSDK", "sceneKey: " + sceneKey + " ==> " + value);
            if (!TextUtils.isEmpty(value)) {
                // Keeps the text before the first comma: "a,b" gives "a", "a" gives "a", and ",b"
                // gives "".
                result = value.split(",")[0];
            }
        }
        return result;
    }

    public static String getStringPref(String key) {
        // Reads any key as a String with a "" default. A key stored with another type makes
        // getString throw ClassCastException.
        if (!TextUtils.isEmpty(key)) {
            return (String) getPrefValue(WKRApplication.getInstance(), key, "");
        }
        return "";
    }

    /**
     * No application check; int default 0.
     */
    public static int getReadShowCommentConf() {
        return (int) getPrefValue(WKRApplication.getInstance(), "key_read_show_comment_conf", 0);
    }

    /**
     * The retry count and interval below are ints, 0 without an application or when unset.
     */
    public static int getAdxReportRetryCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_adx_report_retry_count", 0);
    }

    public static int getAdxReportRetryInterval() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_adx_report_retry_interval", 0);
    }

    /**
     * Both confs below are ints, 0 without an application or when unset.
     */
    public static int getRecHighLoseStatusConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_rec_high_lose_status_conf", 0);
    }

    public static int getBookshelfHotDialogConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_bookshelf_hot_dialog_conf", 0);
    }

    public static void setMinePageSexShowConf(int conf) {
        if(WKRApplication.getInstance() == null){
            return;
        }
        // Writes the key read by getMinePageSexShowConf, which defaults to 1 when unset.
        savePrefValue(WKRApplication.getInstance(), "key_mine_page_sex_show_conf", conf);
    }

    /**
     * Both recommend confs below are ints, 0 without an application or when unset.
     */
    public static int getBookShelfInsertRecommendConfCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_book_shelf_insert_recommend_conf_count", 0);
    }

    public static int getThreeNotificationRecommendBooksConf() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_three_notification_recommend_books_conf", 0);
    }

    public static String getRecommendSettingEnterText() {
        // The default text comes from the recommend_setting resource; there is no application
        // check here.
        return (String) getPrefValue(WKRApplication.getInstance(), "key_recommend_setting_enter_text",
                WKRApplication.getInstance().getResources().getString(R.string.recommend_setting));
    }

    /**
     * 0 without an application and when unset.
     */
    public static int getHotReadingClassificationSwitch() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        return (int) getPrefValue(WKRApplication.getInstance(), "key_hot_reading_classification_switch", 0);
    }

    /**
     * Whether the splash waits for its ad image to render (1) instead of leaving on a timeout;
     * 0 until stored.
     */
    public static boolean isSplashWaitRender() {
        if(WKRApplication.getInstance() == null){
            return false;
        }
        // Only the stored int 1 counts as waiting; other values read as not waiting.
        return (int) getPrefValue(WKRApplication.getInstance(), "key_splash_wait_render", 0) == 1;
    }

    /** Nonzero when opening a book's detail page also preloads the book's content. */
    public static int getDetailPreloadSwitch() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        // The (Integer) cast matches the Integer default 0.
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_detail_preload_switch", 0);
    }

    /** Which reading history page opens: 1 the new one, other values the original one. */
    public static int getBookHistoryStyle() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        // 0 without an application and when unset.
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_book_history_style", 0);
    }

    /** How many reward videos the user watched to download books. */
    public static int getDownloadAdCount() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        // 0 without an application and when unset.
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_download_ad_count", 0);
    }

    /** Counts one more reward video watched, to download the book. */
    public static void increaseDownloadAdCount(int bookId) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        // Read, add one, write: with 3 stored this saves 4. The key has no book id part, so the
        // count is shared by every book.
        savePrefValue(WKRApplication.getInstance(), "key_download_ad_count", getDownloadAdCount() + 1);
    }

    /** Whether reading pages leave room for the screen's notch (on unless turned off). */
    public static boolean isNotchAdaptEnabled() {
        if (WKRApplication.getInstance() == null) {
            return true;
        }
        // The default 1 makes this true until a value other than 1 is stored.
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_notch_adapt_enabled", 1) == 1;
    }

    /** A flag kept per book under the key (e.g. the book's id). */
    public static boolean getBookFlag(String key) {
        if (WKRApplication.getInstance() == null) {
            return false;
        }
        // The key is the prefix plus the given key, so "42" reads key_book_flag_42; false without
        // an application or when unset.
        return (Boolean) getPrefValue(WKRApplication.getInstance(), "key_book_flag_" + key, false);
    }

    public static void setBookFlag(String key, boolean value) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        // Builds the same prefixed key as getBookFlag and skips without an application.
        savePrefValue(WKRApplication.getInstance(), "key_book_flag_" + key, value);
    }

    /** The server's switch of the end-of-book "recommend this book" button: 1 shows it. */
    public static int getOneKeyRecSwitch() {
        return ConfigStore.getInt("one_key_rec_switch", 0);
    }

    /** The button's text before the user recommended the book. */
    public static String getRecommendText() {
        return ConfigStore.getString("one_key_rec_text", "推荐本书");
    }

    /** The button's text once the user recommended the book. */
    public static String getRecommendedText() {
        return ConfigStore.getString("one_key_rec_done_text", "已推荐");
    }

    /** How many times the quit dialog was shown on the day of getQuitDialogShowTime. */
    public static int getQuitDialogShowCount() {
        // No application check; the (Integer) cast matches the default 0.
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_quit_dialog_show_count", 0);
    }

    public static void setQuitDialogShowCount(int count) {
        savePrefValue(WKRApplication.getInstance(), "key_quit_dialog_show_count", count);
    }

    /** When the quit dialog was last shown (ms), 0 never. */
    public static long getQuitDialogShowTime() {
        // No application check; (Long) matches the 0L default and the boxed long from
        // setQuitDialogShowTime.
        return (Long) getPrefValue(WKRApplication.getInstance(), "key_quit_dialog_show_time", 0L);
    }

    public static void setQuitDialogShowTime(long time) {
        savePrefValue(WKRApplication.getInstance(), "key_quit_dialog_show_time", time);
    }


    /** 1 when adding a book to the shelf from its detail page also opens it to read. */
    public static int getAddShelfToReadSwitch() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        // 0 without an application and when unset.
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_add_shelf_to_read_switch", 0);
    }

    /** Nonzero when a book's detail page shows its first chapters before the recommendations. */
    public static int getDetailChapterMode() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        // 0 without an application and when unset.
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_detail_chapter_mode", 0);
    }

    /** 1 when a book's detail page lists the recommended books at once, paged as the user scrolls. */
    public static int getDetailRecommendMode() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        // 0 without an application and when unset.
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_detail_recommend_mode", 0);
    }

    /**
     * When leaving a book's detail page asks to add the book to the shelf: 0 always, 1 only after
     * reading its first chapter there, other values never.
     */
    public static int getExitDialogMode() {
        if (WKRApplication.getInstance() == null) {
            return 2;
        }
        // 2 both without an application and when unset.
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_exit_dialog_mode", 2);
    }

    /** How many screens of the first chapter count as read for getExitDialogMode 1. */
    public static int getExitDialogScreenCount() {
        if (WKRApplication.getInstance() == null) {
            return 1;
        }
        // 1 both without an application and when unset.
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_exit_dialog_screen_count", 1);
    }

    /** 0 (the default) shows the rankings a book is on at the top of its detail page; 1 hides them. */
    public static int getRankBannerSwitch() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        // 0 without an application and when unset.
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_rank_banner_switch", 0);
    }

    /** How the reader preloads its web view: 6 preloads it with the page, other values not. */
    public static int getWebViewPreloadType() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        // 0 without an application and when unset.
        return (Integer) getPrefValue(WKRApplication.getInstance(), "key_webview_preload_type", 0);
    }

    /** How many screens the shelf is scrolled before its popup shows; 0 (the default) never. */
    public static int getShelfPopupScreenCount() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        // 0 without an application and when unset.
        return (int) getPrefValue(WKRApplication.getInstance(), "key_shelf_popup_screen_count", 0);
    }

    /** Remembers the book whose download a rewarded ad paid for. */
    public static void setRewardDownloadBook(int bookId) {
        // No application check; the id boxes to Integer and is stored with putInt.
        savePrefValue(WKRApplication.getInstance(), "key_reward_download_book", bookId);
    }

    /** 1 when the feed ads keep a fixed size (no 2:1 picture); 0 until stored. */
    public static int getFixedOneSecond() {
        if(WKRApplication.getInstance() == null){
            return 0;
        }
        // 0 without an application and when unset.
        return (int) getPrefValue(WKRApplication.getInstance(), "key_fixed_one_second", 0);
    }

    /** The first value of the A/B scene stored under the key ("" until stored). */
    public static String getSceneKeyFirstValue(String key) {
        if(WKRApplication.getInstance() == null){
            return "";
        }
        String value = (String) getPrefValue(WKRApplication.getInstance(), key, "");
        // Uses indexOf rather than split: "a,b" gives "a", text with no comma such as "abc" is
        // returned whole, and ",x" gives "".
        int comma = value.indexOf(',');
        return comma < 0 ? value : value.substring(0, comma);
    }
}
