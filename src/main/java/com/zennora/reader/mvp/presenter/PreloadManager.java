package com.zennora.reader.mvp.presenter;

import com.zennora.reader.util.ConfigStore;

/**
 * The data of the popup the shelf shows after a long scroll (hot reading or categories), loaded
 * ahead. The backend serves no such data, so none is held and loading asks for nothing.
 */
public class PreloadManager {
    private static final PreloadManager instance = new PreloadManager();

    public static PreloadManager getInstance() {
        return instance;
    }

    /** Whether the server turned the shelf's scroll popup on (off by default) and no recommended book was opened. */
    public boolean isPopupEnabled() {
        return ConfigStore.getInt("shelf_popup_switch", 0) == 1 && !recommendClicked;
    }

    public boolean hasHotReadingData() {
        return false;
    }

    public void loadHotReadingData() {
    }

    public boolean hasClassificationData() {
        return false;
    }

    public void loadClassificationData() {
    }

    private boolean hotReadingShown;

    /** Remembers that the popup was shown this session. */
    public void setHotReadingShown(boolean shown) {
        hotReadingShown = shown;
    }

    /** Once the user opened a recommended book, the shelf's book popup is no longer offered. */
    public void markRecommendClicked(boolean clicked) {
        recommendClicked = clicked;
    }

    private boolean recommendClicked;

    /** The shelf page is gone: what this session showed is forgotten. */
    public void release() {
        hotReadingShown = false;
    }
}
