package com.zennora.reader.mvp.presenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the latest value of named run-time parameters (for example the splash page's exit
 * code and whether it waited), so later reports and diagnostics can tell how the app got where
 * it is. A value collected again replaces the earlier one.
 */
public class ParamCollector {
    private static final ParamCollector INSTANCE = new ParamCollector();

    private final Map<String, String> params = new HashMap<>();

    public static ParamCollector get() {
        return INSTANCE;
    }

    public synchronized void collect(Map<String, String> values) {
        if (values != null) {
            params.putAll(values);
        }
    }
}
