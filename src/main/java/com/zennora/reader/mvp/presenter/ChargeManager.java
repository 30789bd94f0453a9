package com.zennora.reader.mvp.presenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the charge state the screens share: the charge success point that PrefConfig stores.
 */
public class ChargeManager {
    private static final ChargeManager instance = new ChargeManager();

    private int chargeSuccessPoint;

    public static ChargeManager getInstance() {
        return instance;
    }

    public void updateChargeSuccessPoint(int num) {
        chargeSuccessPoint = num;
    }

    /**
     * The latest value of each reading setting ReaderSettings reported as changed, by setting
     * name; switches are 1 for on and 0 for off.
     */
    private final Map<String, Integer> readSettings = new ConcurrentHashMap<>();

    public void onProtectEyeModeChanged(int value) {
        readSettings.put("protect_eye_mode", value);
    }

    public void onPageModeChanged(int value) {
        readSettings.put("page_mode", value);
    }

    public void onReaderBackgroundChanged(int value) {
        readSettings.put("reader_background", value);
    }

    public void onLineSpaceIndexChanged(int value) {
        readSettings.put("line_space_index", value);
    }

    public void onScUpCloseChanged(int value) {
        readSettings.put("sc_up_close", value);
    }

    public void onSingleHandModeChanged(int value) {
        readSettings.put("single_hand_mode", value);
    }

    public void onVolumeKeyFlipChanged(int value) {
        readSettings.put("volume_key_flip", value);
    }

    public void onNightModeChanged(int value) {
        readSettings.put("night_mode", value);
    }

    public void onScreenNoLockChanged(int value) {
        readSettings.put("screen_no_lock", value);
    }

    public void onReadLanguageChanged(int value) {
        readSettings.put("read_language", value);
    }

    public void onEarnOnlineTipSetChanged(int value) {
        readSettings.put("earn_online_tip_set", value);
    }

    /** The reading page's brightness as last set (share of full, negative: the system's). */
    public void syncBrightness(float brightness) {
        readSettings.put("brightness", Math.round(brightness * 100));
    }

    /** The reading font size (sp) as last set. */
    public void syncFontSize(int fontSize) {
        readSettings.put("font_size", fontSize);
    }

    /** Reading time in milliseconds, by kind of reading (0 local books). */
    private final Map<Integer, Long> readTimes = new ConcurrentHashMap<>();

    /** Adds a stretch of reading time of this kind. */
    public void reportReadTime(int type, long durationMillis) {
        Long total = readTimes.get(type);
        readTimes.put(type, (total == null ? 0L : total) + Math.max(0, durationMillis));
    }

    /** The settings sync toast that came while the reading page was in the background. */
    private volatile com.zennora.reader.event.SyncSettingConfToastEvent toastEvent;

    public void setToastEvent(com.zennora.reader.event.SyncSettingConfToastEvent event) {
        toastEvent = event;
    }

    /** Takes the kept settings sync toast (null when none); it is given only once. */
    public com.zennora.reader.event.SyncSettingConfToastEvent getToastEvent() {
        com.zennora.reader.event.SyncSettingConfToastEvent event = toastEvent;
        toastEvent = null;
        return event;
    }
}
