package com.zennora.reader.mvp.presenter;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.BookListSquareRespBean;
import com.zennora.reader.mvp.model.RespBean.FinishBookListRespBean;
import com.zennora.reader.network.service.BookStoreService;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends the requests of the book-list pages in the background and posts each answer on EventBus:
 * the finished-books lists (FinishBookListRespBean) and the book-list square
 * (BookListSquareRespBean of the square type).
 */
public class BookListPresenter {
    private static final BookListPresenter instance = new BookListPresenter();

    private BookListPresenter() {
    }

    public static BookListPresenter getInstance() {
        return instance;
    }

    /** limit books of the list tabKey from offset on, from the network. */
    public void requestBooks(String tabKey, int offset, int limit) {
        requestFinishBooks(tabKey, offset, limit, false);
    }

    /** The same, from the cache (nothing is shown before the network answers otherwise). */
    public void requestBooksCached(String tabKey, int offset, int limit) {
        requestFinishBooks(tabKey, offset, limit, true);
    }

    private void requestFinishBooks(final String tabKey, final int offset, final int limit, final boolean useCache) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(BookStoreService.getInstance().getFinishBookList(tabKey, offset, limit, useCache));
            }
        });
    }

    /** A page (from 0) of limit book lists of the square. */
    public void loadBookList(final int page, final int limit, final boolean useCache) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                BookListSquareRespBean resp = BookStoreService.getInstance().getBookListSquare(page, limit, useCache);
                resp.type = BookListSquareRespBean.BOOK_LIST_SQUARE_DATA_TYPE;
                EventBus.getDefault().post(resp);
            }
        });
    }

    private static void runInBackground(Runnable task) {
        WKRApplication.get().getWorkerPool().execute(task);
    }
}
