package com.zennora.reader.mvp.presenter;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.network.service.BookStoreService;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends the free-books list requests in the background and posts each FreeBookListRespBean on
 * EventBus.
 */
public class FreePresenter {
    private static final FreePresenter instance = new FreePresenter();

    private FreePresenter() {
    }

    public static FreePresenter getInstance() {
        return instance;
    }

    /** limit books of the free list tabKey from offset on, from the cache. */
    public void requestCache(String tabKey, String source, int offset, int limit) {
        request(tabKey, source, offset, limit, true);
    }

    /** The same, from the network. */
    public void requestNetwork(String tabKey, String source, int offset, int limit) {
        request(tabKey, source, offset, limit, false);
    }

    /**
     * The free page's blocks for the user's channel (1 boys, 2 girls) from the network; posts the
     * BookIndexRespBean tagged "free".
     */
    public void requestFreeBooks() {
        requestFreePage(false);
    }

    /** The same, from the cache. */
    public void requestFreeBooksCached() {
        requestFreePage(true);
    }

    private void requestFreePage(final boolean useCache) {
        final int channel = com.zennora.reader.config.User.get().getSex();
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.BookIndexRespBean resp =
                        BookStoreService.getInstance().getFreePage(channel, 0, 10, useCache);
                resp.setTag("free");
                EventBus.getDefault().post(resp);
            }
        });
    }

    private void request(final String tabKey, final String source, final int offset, final int limit, final boolean useCache) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(BookStoreService.getInstance().getFreeBookList(tabKey, source, offset, limit, useCache));
            }
        });
    }
}
