package com.zennora.reader.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Converts the beans the app stores locally to JSON text and back, with Gson.
 */
public class AccountJsonConverter {
    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Null or empty content, or content that cannot be mapped to cls, gives null.
     */
    public <T> T fromJson(String content, Class<T> cls) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return gson.fromJson(content, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Reads a JSON array of cls items. Null or empty content, or content that cannot be mapped,
     * gives null.
     */
    public <T> List<T> fromJsonArray(String content, Class<T> cls) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return gson.fromJson(content, TypeToken.getParameterized(List.class, cls).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
