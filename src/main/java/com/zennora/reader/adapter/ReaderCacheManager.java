package com.zennora.reader.adapter;

import java.util.HashMap;
import java.util.Map;

/**
 * The reader's in-memory cache of chapter texts, keyed by book and chapter, filled ahead of
 * reading (BookCachePresenter.preloadBookContent) and cleared when chapters change (bought or
 * downloaded again).
 */
public class ReaderCacheManager {
    private static final ReaderCacheManager instance = new ReaderCacheManager();

    private final Map<String, String> contents = new HashMap<>();

    private ReaderCacheManager() {
    }

    public static ReaderCacheManager getInstance() {
        return instance;
    }

    public synchronized void put(int bookId, int chapterId, String content) {
        contents.put(bookId + "_" + chapterId, content);
    }

    /** The cached text of the chapter, null when not cached. */
    public synchronized String get(int bookId, int chapterId) {
        return contents.get(bookId + "_" + chapterId);
    }

    public synchronized void clearCache() {
        contents.clear();
    }
}
