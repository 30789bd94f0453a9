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
}
