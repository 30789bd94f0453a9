package com.zennora.reader.mvp.presenter;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.event.CanleCollectEvent;
import com.zennora.reader.mvp.model.BookListBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.BookListSquareRespBean;
import com.zennora.reader.network.service.BookStoreService;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends the requests of the user's collected book lists in the background and posts the answers
 * on EventBus: the lists (BookListSquareRespBean of the collect type) and the end of a collect
 * (CanleCollectEvent).
 */
public class PageItem {
    private static final PageItem instance = new PageItem();

    private PageItem() {
    }

    public static PageItem getInstance() {
        return instance;
    }

    /** limit of the collected lists from offset on; useCache takes them from the cache. */
    public void loadCollectBookList(final int offset, final int limit, final boolean useCache) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                BookListSquareRespBean resp = BookStoreService.getInstance().getCollectedBookLists(offset, limit, useCache);
                resp.type = BookListSquareRespBean.BOOK_LIST_COLLECT_DATA_TYPE;
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** Stops collecting the list bookListId, shown at position as bean. */
    public void cancelCollect(final BookListBean bean, final int position, final String bookListId) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<Object> resp = BookStoreService.getInstance().collectBookList(bookListId, 0);
                CanleCollectEvent event = new CanleCollectEvent();
                event.isCancleSucess = resp.getCode() == 0;
                event.bookListBean = bean;
                event.position = position;
                EventBus.getDefault().post(event);
            }
        });
    }
}
