package com.zennora.reader.util;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;

/**
 * Config values used when the server has not sent the matching part of the config.
 */
public class ConfigDefaults {

    /**
     * A fresh config with every field at its zero value: no ad slot, and an interval that
     * ReaderPrefs treats as a single day.
     */
    public static ConfigRespBean.HomeAppAdDialogConfig getDefaultHomeAppAdDialogConfig() {
        return new ConfigRespBean.HomeAppAdDialogConfig();
    }

    /**
     * How the reader uses a full-screen (notched) display, as the server configures it: 1 offers
     * the full-screen display switch in the reading settings, 0 (the default) does not.
     */
    public static int getScreenDisplayType() {
        return ConfigStore.getInt("screen_display_type", 0);
    }

    /**
     * The user's sound choice for videos: 1 plays them with sound, 0 (the default, for videos
     * that start by themselves) mutes them.
     */
    public static void setAudioEnabled(int enabled) {
        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_video_audio_enabled", enabled);
    }

    public static boolean isAudioEnabled() {
        return (Integer) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "key_video_audio_enabled", 0) == 1;
    }

    /**
     * The server's switch for the full-screen pages' immersive mode: 1 sticky (the bars show
     * over the page for a moment when swiped in), 0 (the default) plain immersive.
     */
    public static int getImmersiveStickySwitch() {
        return ConfigStore.getInt("immersive_sticky_switch", 0);
    }

    /**
     * The server's switch that also hides the navigation keys on full-screen pages (when the
     * user reads full screen): 1 hides them, 0 (the default) does not.
     */
    public static int getHideNavigationSwitch() {
        return ConfigStore.getInt("hide_navigation_switch", 0);
    }

    /** The server's switch that preloads the main screen's ads before it opens: 1 on. */
    public static int getAdPreloadSwitch() {
        return ConfigStore.getInt("ad_preload_switch", 0);
    }


    /** 1 when the exit ad may be shown as the user leaves a book's page; 0 (the default) never. */
    public static int getExitAdSwitch() {
        return ConfigStore.getInt("exit_ad_switch", 0);
    }

    /** The button under a book's long description, null when the server sent none. */
    public static ConfigRespBean.LongDescriptionBtnConf getLongDescriptionBtnConf() {
        return ConfigStore.getObject("long_description_btn_conf", ConfigRespBean.LongDescriptionBtnConf.class);
    }

    /** Nonzero when a book's detail page shows its long description (when it has one); 0 the short one. */
    public static int getLongDescriptionConf() {
        return ConfigStore.getInt("long_description_conf", 0);
    }

    private static int pendingBookDetailId = -1;

    /** The book whose detail page a link asked to open once the main screen shows; -1 for none. */
    public static int getPendingBookDetailId() {
        return pendingBookDetailId;
    }

    public static void setPendingBookDetailId(int bookId) {
        pendingBookDetailId = bookId;
    }

    /** Keeps the read-time tasks the server sent with the coins earned by reading. */
    public static void saveReadTaskConfigs(java.util.List<Object> configs) {
        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_read_task_configs", new com.google.gson.Gson().toJson(configs));
    }
}
