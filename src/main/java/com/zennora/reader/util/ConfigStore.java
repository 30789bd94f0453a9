package com.zennora.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.mvp.model.BatchSubscribeDiscountBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The server's key/value feature config (its switch config, loaded at the start). The whole config
 * is one JSON object kept under KEY_CONFIG in the PREFS_NAME preferences file; it is read once and
 * then served from memory. Each getter returns its default when the key is absent.
 */
public class ConfigStore {
    static final String PREFS_NAME = "config_store";
    static final String KEY_CONFIG = "config";

    private static final Gson gson = new Gson();
    private static JSONObject config;

    /**
     * Discount list parsed from "batch_sub_dc", cached by ReadConfigUtil. Null until built.
     */
    public static List<BatchSubscribeDiscountBean> batchSubscribeDiscountList;

    private static synchronized JSONObject config() {
        if (config == null) {
            SharedPreferences prefs = WKRApplication.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String text = prefs.getString(KEY_CONFIG, "");
            JSONObject parsed = null;
            if (!StringUtil.isEmpty(text)) {
                try {
                    parsed = new JSONObject(text);
                } catch (JSONException e) {
                    LogUtil.d("ConfigStore", "stored config is not a JSON object: " + e);
                }
            }
            config = parsed == null ? new JSONObject() : parsed;
        }
        return config;
    }

    public static int getInt(String key, int defaultValue) {
        return config().optInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return config().optLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return config().optString(key, defaultValue);
    }

    public static JSONObject getJSONObject(String key) {
        return config().optJSONObject(key);
    }

    public static JSONArray getJSONArray(String key) {
        return config().optJSONArray(key);
    }

    /**
     * Maps the value under key (a JSON object, or a string holding one) onto the given class with
     * Gson. Null when the key is absent.
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        Object value = config().opt(key);
        if (value == null) {
            return null;
        }
        return gson.fromJson(value.toString(), clazz);
    }

    /** Drops the config read into memory, so the next read takes the config stored now. */
    public static synchronized void reload() {
        config = null;
    }

    /**
     * Keeps the switch config the server sent (one JSON object) and hands on the switches that the
     * settings hold: the app feature, the permission-centre row and the reading history page. True
     * when it replaces a config stored before.
     */
    public static synchronized boolean save(String text) {
        SharedPreferences prefs = WKRApplication.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean refreshed = prefs.contains(KEY_CONFIG);
        prefs.edit().putString(KEY_CONFIG, text).apply();
        config = null;
        ReaderSettings.getInstance().setAppFeatureEnabled(config().optInt("app_feature", 0) == 1);
        ReaderPrefs.savePrefValue(WKRApplication.get(), "key_permission_center_conf", config().optInt("permission_center_conf", 0));
        ReaderPrefs.savePrefValue(WKRApplication.get(), "key_book_history_style", config().optInt("book_history_style", 0));
        return refreshed;
    }
}
