package com.zennora.reader.config;

import android.content.Context;

import com.zennora.reader.application.WKRApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A key-value store kept as one JSON file in the app's files folder. The file holds named
 * groups, each a JSON object; a store reads and writes the entries of its own group, and every
 * change is written to the file at once.
 */
public class PreferenceStore {
    private final String fileName;
    private final boolean external;
    private final String group;
    private JSONObject root;

    /**
     * @param fileName the file's name
     * @param external true to keep the file in the external files folder, false for the internal one
     * @param group    the group this store's entries go into
     */
    public PreferenceStore(String fileName, boolean external, String group) {
        this.fileName = fileName;
        this.external = external;
        this.group = group;
    }

    public synchronized String getString(String key, String defValue) {
        JSONObject entries = entries();
        return entries.has(key) ? entries.optString(key, defValue) : defValue;
    }

    public synchronized int getInt(String key, int defValue) {
        return entries().optInt(key, defValue);
    }

    public synchronized long getLong(String key, long defValue) {
        return entries().optLong(key, defValue);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        return entries().optBoolean(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public synchronized void putString(String key, String value) {
        put(key, value);
    }

    public synchronized void putInt(String key, int value) {
        put(key, value);
    }

    public synchronized void putLong(String key, long value) {
        put(key, value);
    }

    public synchronized void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public synchronized void putFloat(String key, float value) {
        put(key, (double) value);
    }

    public synchronized boolean contains(String key) {
        return entries().has(key);
    }

    public synchronized void remove(String key) {
        entries().remove(key);
        save();
    }

    /**
     * Removes every group of the file, not only this store's.
     */
    public synchronized void clear() {
        root = new JSONObject();
        save();
    }

    public synchronized void clearGroup(String name) {
        load().remove(name);
        save();
    }

    private void put(String key, Object value) {
        try {
            entries().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        save();
    }

    /**
     * This store's group, added to the file's object when it is not there yet.
     */
    private JSONObject entries() {
        JSONObject all = load();
        JSONObject entries = all.optJSONObject(group);
        if (entries == null) {
            entries = new JSONObject();
            try {
                all.put(group, entries);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return entries;
    }

    /**
     * Reads the file on first use. A missing or unreadable file starts an empty store.
     */
    private JSONObject load() {
        if (root != null) {
            return root;
        }
        root = new JSONObject();
        File file = file();
        if (!file.exists()) {
            return root;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            root = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    private void save() {
        File file = file();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(load().toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File file() {
        Context context = WKRApplication.getInstance();
        File dir = external ? context.getExternalFilesDir(null) : context.getFilesDir();
        return new File(dir, fileName);
    }
}
