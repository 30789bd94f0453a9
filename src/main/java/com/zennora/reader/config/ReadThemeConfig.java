package com.zennora.reader.config;

/**
 * The reading page modes the reader can draw: 0 none, 1 cover, 2 slide, 3 simulation, 4 up-down
 * cover, 5 up-down slide and 6 the new web-style scroll.
 */
public class ReadThemeConfig {

    /** The colour of the reader's divider lines, darker at night. */
    public static int getDividerColor() {
        return ReaderSettings.getInstance().isNightModeEnabled() ? 0xFF2C2C2C : 0x1F000000;
    }

    public static boolean isPageModeSupported(int pageMode) {
        return pageMode >= 0 && pageMode <= 6;
    }
}
