package com.zennora.reader.engine.config;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.util.ReaderPrefs;

/**
 * A book's reading settings kept on the device.
 */
public class ReadConfig {
    private final int bookId;

    public ReadConfig(int bookId) {
        this.bookId = bookId;
    }

    /**
     * The book's download flag (BookCachePresenter.updateBookDownloadFlag): 2 downloads it without
     * first asking for a reward video; 0 (the default) and other values ask for one when allowed.
     */
    public int getDownloadAdType() {
        return (Integer) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "key_book_download_flag_" + bookId, 0);
    }
}
