package com.zennora.reader.mvp.presenter;

/** Brings the device's shelf in line with the server's after the shelf shows. */
public class BookShelfSyncManager {
    private static final BookShelfSyncManager instance = new BookShelfSyncManager();

    public static BookShelfSyncManager getInstance() {
        return instance;
    }

    /** Loads the server's shelf and merges it into the device's (BookShelfDataManager.loadShelf). */
    public void sync() {
        BookShelfDataManager.getInstance().loadShelf(1, false, false);
    }

    /** The shelf page is done with a sync; a sync keeps no state, so nothing is left to end. */
    public void finishSync() {
    }
}
