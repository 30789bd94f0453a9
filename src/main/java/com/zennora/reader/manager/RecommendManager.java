package com.zennora.reader.manager;

import com.zennora.reader.database.model.RecommendModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The recommendation ids (upack, cpack) of books the user opened from a recommendation, kept
 * for this run of the app so they can be reported again when the book is opened later.
 */
public class RecommendManager {
    private static final RecommendManager instance = new RecommendManager();
    private final Map<Integer, RecommendModel> recommends = new HashMap<>();

    private RecommendManager() {
    }

    public static RecommendManager getInstance() {
        return instance;
    }

    /** The book's recommendation ids, or null when it was not opened from a recommendation. */
    public synchronized RecommendModel getRecommend(int bookId) {
        return recommends.get(bookId);
    }


    /** Keeps the recommendation ids a book was opened with. */
    public synchronized void save(RecommendModel model) {
        recommends.put(model.book_id, model);
    }
}
