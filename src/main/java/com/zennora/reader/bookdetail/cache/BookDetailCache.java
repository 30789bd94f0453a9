package com.zennora.reader.bookdetail.cache;

import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;

import java.util.HashMap;
import java.util.Map;

/** The last good detail answer of each book, kept in memory (tagged with its book id). */
public class BookDetailCache {
    private static final Map<Integer, BookDetailRespBean> CACHE = new HashMap<>();

    public static synchronized BookDetailRespBean get(int bookId) {
        return CACHE.get(bookId);
    }

    public static synchronized void put(int bookId, BookDetailRespBean resp) {
        CACHE.put(bookId, resp);
    }
}
