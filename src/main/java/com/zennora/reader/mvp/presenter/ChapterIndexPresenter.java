/*
 * Scans the book's stored chapter list, queried again from ChapterDao on every call, for its
 * smallest and largest seq_id; an empty list gives 0.
 */
package com.zennora.reader.mvp.presenter;

import com.zennora.reader.dao.ChapterDao;
import com.zennora.reader.database.model.BookChapterModel;

/**
 * The range of chapter sequence numbers of a book stored on the device (0 when none is stored).
 */
public class ChapterIndexPresenter {
    private static final ChapterIndexPresenter instance = new ChapterIndexPresenter();

    public static ChapterIndexPresenter getInstance() {
        return instance;
    }

    public int getMinIndex(int bookId) {
        int min = 0;
        for (BookChapterModel chapter : ChapterDao.getInstance(bookId).queryChapterList()) {
            // 0 also means no chapter seen yet, so the first chapter always replaces it; seq_ids
            // 3, 1, 7 give 3, then 1, and 1 is returned.
            if (min == 0 || chapter.seq_id < min) {
                min = chapter.seq_id;
            }
        }
        return min;
    }

    public int getMaxIndex(int bookId) {
        // Starting at 0 makes an empty list give 0, matching getMinIndex.
        int max = 0;
        for (BookChapterModel chapter : ChapterDao.getInstance(bookId).queryChapterList()) {
            max = Math.max(max, chapter.seq_id);
        }
        return max;
    }
}
