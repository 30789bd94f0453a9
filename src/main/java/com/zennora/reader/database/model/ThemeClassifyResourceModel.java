package com.zennora.reader.database.model;

import java.io.Serializable;

/**
 * A reading theme's resources (colours and pictures of one theme class). Serializable so that a
 * page can pass the current theme to the page it opens.
 */
public class ThemeClassifyResourceModel implements Serializable {
    /** Colour of the body text, "#RRGGBB". */
    public String text_color;
    /** Colour of titles, "#RRGGBB". */
    public String title_color;
    /** Colour of the page background, "#RRGGBB". */
    public String bg_color;
    /** Path of the page background picture on the device, or null. */
    public String bg_image;

    public int id;
    /** Name of the theme, shown on its chip. */
    public String title;
    /** The theme's class. */
    public int type;
    /** Address of the background picture, downloaded to bg_image. */
    public String image_url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /** The theme's main colour: that of its text. */
    public String getMainColor() {
        return text_color;
    }

    public String getBackgroundColor() {
        return bg_color;
    }

    /** Path of the theme's background picture on the device. */
    public String getImageFilePath() {
        return bg_image;
    }
}
