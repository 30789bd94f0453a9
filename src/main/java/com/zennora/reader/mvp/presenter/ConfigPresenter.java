package com.zennora.reader.mvp.presenter;

import com.zennora.reader.util.ReaderPrefs;

/** Server-set display switches the book store feed reads. */
public class ConfigPresenter {
    /** Whether the corner book rows use the big cover layout (the bookstore_brief_desc setting 2). */
    public static boolean useBigCover() {
        return ReaderPrefs.getBookstoreBriefDesc() == 2;
    }
}
