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
}
