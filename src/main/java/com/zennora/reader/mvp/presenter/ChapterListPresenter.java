package com.zennora.reader.mvp.presenter;

import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookShelfModel;

/** The chapter lists of the books on the shelf. */
public class ChapterListPresenter {
    private static final ChapterListPresenter instance = new ChapterListPresenter();

    public static ChapterListPresenter getInstance() {
        return instance;
    }

    /**
     * Asks for the chapter list of each book on the device's shelf (each posted as its
     * BookDetailChapterRespBean, tagged with the book id), for the page under tag.
     */
    public void requestData(String tag) {
        for (BookShelfModel book : BookShelfDao.getInstance().queryAll()) {
            if (book.deleted == 0 && book.is_local_book != 1) {
                BookCachePresenter.getInstance().requestDetailChapters(book.book_id, true);
            }
        }
    }

    /** Reports that the main screen opened the book a link asked for (from: 1 the shelf). */
    public void reportJumpRead(int from, int bookId) {
        report("wkr27010140", bookId, "from", from);
    }

    /** Reports that the main screen opened the book list a link asked for. */
    public void reportJumpUrl(String url) {
        report("wkr27010141", -1, "url", url);
    }

    /** Reports that the main screen opened the book detail a link asked for. */
    public void reportJumpBookDetail(int bookId) {
        report("wkr27010142", bookId, null, null);
    }

    private static void report(String itemCode, int bookId, String key, Object value) {
        org.json.JSONObject ext = new org.json.JSONObject();
        try {
            if (key != null) {
                ext.put(key, value);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        com.zennora.reader.stat.StatManager.get().onCustomEvent(null, null, null, itemCode, bookId, null,
                System.currentTimeMillis(), ext);
    }
}
