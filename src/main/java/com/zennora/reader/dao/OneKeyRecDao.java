package com.zennora.reader.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.OneKeyRecModel;

/**
 * The books the user recommended with one key, kept on the device (one JSON record per book and
 * kind of recommendation).
 */
public class OneKeyRecDao {
    private static final OneKeyRecDao instance = new OneKeyRecDao();
    private final Gson gson = new Gson();

    private OneKeyRecDao() {
    }

    public static OneKeyRecDao getInstance() {
        return instance;
    }

    /** The record of the book and kind, or null when the user has not recommended it. */
    public synchronized OneKeyRecModel getModel(int bookId, int type) {
        String json = prefs().getString(key(bookId, type), null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, OneKeyRecModel.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public synchronized void save(OneKeyRecModel model) {
        prefs().edit().putString(key(model.getBook_id(), model.getType()), gson.toJson(model)).apply();
    }

    private static String key(int bookId, int type) {
        return bookId + "_" + type;
    }

    private static SharedPreferences prefs() {
        return WKRApplication.get().getSharedPreferences("one_key_rec", Context.MODE_PRIVATE);
    }
}
