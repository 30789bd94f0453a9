package com.zennora.reader.mvp.presenter;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.dao.ChapterDao;
import com.zennora.reader.database.model.BookVolumeModel;
import com.zennora.reader.event.BookChapterInfoEvent;
import com.zennora.reader.mvp.model.RespBean.ChapterListDownloadRespBean;
import com.zennora.reader.network.service.BookService;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Loads a book's chapter list for the pages that show it: the stored list, brought up to date
 * from the server when asked, is posted as a BookChapterInfoEvent with the page's tag.
 */
public class ChapterDataManager {
    private static final ChapterDataManager instance = new ChapterDataManager();

    private ChapterDataManager() {
    }

    public static ChapterDataManager getInstance() {
        return instance;
    }

    /**
     * Posts the book's stored chapters with tag (firstLoad true for the page's first load). With
     * start the stored list is first brought up to date from the server, so it is posted already
     * updated (incTag names that update's reply; it is not posted separately).
     */
    public void loadChapterList(final boolean start, final boolean firstLoad, final int bookId, final String tag,
                                final String incTag) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                if (start) {
                    ChapterCache.getInstance().downloadChapterListInc(bookId);
                }
                // The server sends no volumes, so the list has none.
                EventBus.getDefault().post(new BookChapterInfoEvent(tag,
                        ChapterDao.getInstance(bookId).queryChapterList(), new ArrayList<BookVolumeModel>(), firstLoad));
            }
        });
    }

    /**
     * Asks the server for the book's chapter list again (the server sends it whole, so page is not
     * sent); the ChapterListDownloadRespBean is posted with tag.
     */
    public void requestChapterPage(final int bookId, int page, final String tag) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                ChapterListDownloadRespBean resp = BookService.getInstance().getChapterList(bookId);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }
}
