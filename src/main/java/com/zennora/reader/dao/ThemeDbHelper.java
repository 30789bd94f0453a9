/*
 * Keeps reading themes in one private SharedPreferences file, each stored as Gson JSON under
 * "theme_" followed by its id, and the theme chosen for books under a key of its own in the same
 * file. Both readers go through parse, which turns a missing or unreadable record into null. The
 * list reader skips such records and sorts the rest by id. Every public method is synchronized on
 * the single shared instance.
 */
package com.zennora.reader.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.ThemeBookClassifyModel;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The reading themes kept on the device (one JSON record per theme id) and the theme chosen for
 * books.
 */
public class ThemeDbHelper {
    private static final ThemeDbHelper instance = new ThemeDbHelper();
    private static final String THEME_PREFIX = "theme_";
    /**
     * This key lacks THEME_PREFIX, so getThemeList never mistakes the book theme for a theme
     * record.
     */
    private static final String KEY_BOOK_THEME = "book_theme";
    private final Gson gson = new Gson();

    private ThemeDbHelper() {
    }

    public static ThemeDbHelper getInstance() {
        return instance;
    }

    /** The stored theme with this id, or null. */
    public synchronized ThemeClassifyResourceModel getTheme(int id) {
        // For id 12 the key is "theme_12"; a missing key yields null through parse.
        return parse(prefs().getString(THEME_PREFIX + id, null));
    }

    /** All stored themes, by id. */
    public synchronized List<ThemeClassifyResourceModel> getThemeList() {
        List<ThemeClassifyResourceModel> themes = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            // Entries without the prefix, or with values that are not strings, are skipped.
            if (entry.getKey().startsWith(THEME_PREFIX) && entry.getValue() instanceof String) {
                ThemeClassifyResourceModel theme = parse((String) entry.getValue());
                if (theme != null) {
                    themes.add(theme);
                }
            }
        }
        java.util.Collections.sort(themes, new java.util.Comparator<ThemeClassifyResourceModel>() {
            @Override
            public int compare(ThemeClassifyResourceModel a, ThemeClassifyResourceModel b) {
                // Ascending by id: ids 3 and 7 give -4, so theme 3 comes first.
                return a.getId() - b.getId();
            }
        });
        return themes;
    }

    public synchronized void saveTheme(ThemeClassifyResourceModel theme) {
        // Saving a theme whose id is already stored replaces that record.
        prefs().edit().putString(THEME_PREFIX + theme.getId(), gson.toJson(theme)).apply();
    }

    /** Stores the theme chosen for books. */
    public synchronized void saveBookTheme(ThemeBookClassifyModel bookTheme) {
        prefs().edit().putString(KEY_BOOK_THEME, gson.toJson(bookTheme)).apply();
    }

    private ThemeClassifyResourceModel parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, ThemeClassifyResourceModel.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static SharedPreferences prefs() {
        return WKRApplication.get().getSharedPreferences("reading_themes", Context.MODE_PRIVATE);
    }
}
