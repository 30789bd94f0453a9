package com.zennora.reader.mvp.presenter;

/** Brings the device's shelf in line with the server's after the shelf shows. */
public class BookShelfSyncManager {
    private static final BookShelfSyncManager instance = new BookShelfSyncManager();

    public static BookShelfSyncManager getInstance() {
        return instance;
    }

    /**
     * Puts the books added on the device only (e.g. when the server failed the add) on the server's shelf too.
     * The shelf shows them already, so nothing is posted.
     */
    public void sync() {
        com.zennora.reader.application.WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.network.service.UserCenterService service =
                        com.zennora.reader.network.service.UserCenterService.getInstance();
                com.zennora.reader.mvp.model.RespBean.BookShelfRespBean resp = service.getShelf();
                if (resp.getCode() != 0 || !resp.hasData()) {
                    return;
                }
                java.util.Set<Integer> serverIds = new java.util.HashSet<>();
                for (com.zennora.reader.mvp.model.RespBean.BookShelfRespBean.DataBean bean : resp.getData().getItems()) {
                    serverIds.add(bean.getBook_id());
                }
                for (com.zennora.reader.database.model.BookShelfModel book : BookShelfDataManager.shelfBooks()) {
                    if (book.is_local_book != 1 && !serverIds.contains(book.book_id)) {
                        service.addToShelf(book.book_id);
                    }
                }
            }
        });
    }

    /** The shelf page is done with a sync; a sync keeps no state, so nothing is left to end. */
    public void finishSync() {
    }
}
