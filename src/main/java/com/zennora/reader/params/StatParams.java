package com.zennora.reader.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extra fields of a statistics event. It is a JSONObject, so it goes wherever the stat calls
 * take their ext data; its put methods never throw and return this for chaining.
 */
public class StatParams extends JSONObject {

    public StatParams() {
        super();
    }

    public static StatParams create() {
        return new StatParams();
    }

    @Override
    public StatParams put(String name, boolean value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            // only a null name fails, and then the field is left out
        }
        return this;
    }

    @Override
    public StatParams put(String name, int value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            // only a null name fails, and then the field is left out
        }
        return this;
    }

    @Override
    public StatParams put(String name, long value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            // only a null name fails, and then the field is left out
        }
        return this;
    }

    @Override
    public StatParams put(String name, double value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            // a null name or a NaN or infinite value fails, and then the field is left out
        }
        return this;
    }

    @Override
    public StatParams put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            // a null name or a NaN or infinite number fails, and then the field is left out
        }
        return this;
    }
}
