package com.zennora.reader.dialog;

/**
 * What the reading menu's settings panel asks of the reading page when the user changes a
 * setting there.
 */
public interface ReadMenuListener {
    /** Open the full reading settings page. */
    void openMoreSettings();

    /** The font size changed to fontSize (sp). */
    void onFontSizeChanged(int fontSize);

    /** Night mode was turned off by choosing a day background. */
    void onNightModeOff();

    /** The brightness changed; isSystem when the system's brightness is followed. */
    void onBrightnessChanged(Boolean isSystem, float brightness);

    void onProtectEyeModeChanged(boolean enabled);

    /** The page background changed to background (0 to 6). */
    void onBackgroundChanged(int background);

    /** The page-turn mode entry was tapped. */
    void onPageModeClick();
}
