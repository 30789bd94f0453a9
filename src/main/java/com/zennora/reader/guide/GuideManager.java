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
    /** The layer over the target's window while the guide shows. */
    private android.widget.FrameLayout layer;

    private GuideManager(Builder builder) {
        this.builder = builder;
    }

    public boolean isShowing() {
        return layer != null && layer.getParent() != null;
    }

    /**
     * Lays the guide over the target's window: the background colour over all of it and the guide
     * layout at its place. A show-once guide shown before stays away.
     */
    public void show() {
        if (isShowing() || builder.target == null
                || (builder.showOnce && builder.getController().isShown(builder.label))) {
            return;
        }
        android.view.ViewGroup decor = (android.view.ViewGroup) builder.target.getRootView();
        layer = new android.widget.FrameLayout(builder.target.getContext());
        layer.setBackgroundColor(builder.backgroundColor);
        android.view.View guide = android.view.LayoutInflater.from(builder.target.getContext())
                .inflate(builder.layoutRes, layer, false);
        guide.setTranslationX(builder.offsetX);
        guide.setTranslationY(builder.offsetY);
        layer.addView(guide);
        layer.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (builder.dismissOnTouch) {
                    dismiss();
                }
            }
        });
        decor.addView(layer, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        builder.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_PREFIX + builder.label, true).apply();
    }

    public void dismiss() {
        if (isShowing()) {
            ((android.view.ViewGroup) layer.getParent()).removeView(layer);
        }
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Collects a guide's settings. */
    public static class Builder {
        private final Context context;
        private String label;
        private android.view.View target;
        private ShapeType shapeType;
        private int layoutRes;
        private int offsetX;
        private int offsetY;
        private boolean showOnce = true;
        private boolean dismissOnTouch;
        private int backgroundColor;

        /** The view the guide points at, and the shape around it. */
        public Builder setTarget(android.view.View target, ShapeType shapeType) {
            this.target = target;
            this.shapeType = shapeType;
            return this;
        }

        /** The guide's layout and where it lies in the window. */
        public Builder setGuideLayout(int layoutRes, int offsetX, int offsetY) {
            this.layoutRes = layoutRes;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public Builder setShowOnce(boolean showOnce) {
            this.showOnce = showOnce;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            this.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public GuideManager build() {
            return new GuideManager(this);
        }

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
