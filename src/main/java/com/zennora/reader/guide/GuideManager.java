package com.zennora.reader.guide;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one-time guides, each named by a label. The controller tells whether the guide of a
 * label has been shown to the user; that is kept in preferences, so it survives restarts.
 */
public class GuideManager {
    private static final String PREFS = "guide_manager";
    private static final String KEY_PREFIX = "shown_";

    private final Builder builder;

    private GuideManager(Builder builder) {
        this.builder = builder;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Collects a guide's settings. */
    public static class Builder {
        private final Context context;
        private String label;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /** The name the guide is remembered by. */
        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Controller getController() {
            return new Controller(context);
        }
    }

    /** Reads which guides have been shown. */
    public static class Controller {
        private final SharedPreferences prefs;

        Controller(Context context) {
            prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        public boolean isShown(String label) {
            return prefs.getBoolean(KEY_PREFIX + label, false);
        }
    }
}
