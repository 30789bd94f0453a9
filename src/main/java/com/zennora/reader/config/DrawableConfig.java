package com.zennora.reader.config;

/**
 * How to draw a plain rounded background: its fill colour (a "#RRGGBB" or "#AARRGGBB" string) and
 * its corner radius in pixels. Built with {@link Builder}; DrawableUtil makes the drawable.
 */
public class DrawableConfig {
    private String color;
    private float cornerRadius;

    public String getColor() {
        return color;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public static class Builder {
        private final DrawableConfig config = new DrawableConfig();

        public Builder setColor(String color) {
            config.color = color;
            return this;
        }

        public Builder setCornerRadius(float cornerRadius) {
            config.cornerRadius = cornerRadius;
            return this;
        }

        public DrawableConfig build() {
            return config;
        }
    }
}
