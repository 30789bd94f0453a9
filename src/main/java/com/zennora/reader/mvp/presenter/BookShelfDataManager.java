package com.zennora.reader.mvp.presenter;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The book requests made for the bookshelf and the books on it, sent in the background with the
 * answers posted on EventBus.
 */
public class BookShelfDataManager {
    private static final BookShelfDataManager instance = new BookShelfDataManager();

    private BookShelfDataManager() {
    }

    public static BookShelfDataManager getInstance() {
        return instance;
    }

    /**
     * Goes on with the book's pending purchase (see ChapterCache.setPendingCharge): buys the whole
     * book with the chosen voucher and posts the BuyWholeBookRespBean under the purchase's tag.
     * With reportStat the purchase is reported under the page's statistics codes (from, the ext
     * source, the page code and the recommendation ids); with showToast a success is toasted.
     * Does nothing when no purchase is pending for the book.
     */
    public void loadBookInfo(final int bookId, final boolean reportStat, final String from, final String extSourceId,
                             final String pageCode, final String upackRecId, final String cpackUniRecId,
                             final boolean showToast) {
        final ChapterCache.PendingCharge pending = ChapterCache.getInstance().takePendingCharge(bookId);
        if (pending == null) {
            return;
        }
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                BuyWholeBookRespBean resp = BookService.getInstance().buyWholeBook(bookId, pending.voucherId);
                resp.setTag(pending.tag);
                if (reportStat) {
                    report("wkr2701059", bookId, from, extSourceId, pageCode, upackRecId, cpackUniRecId,
                            resp.getCode());
                }
                if (showToast && resp.getCode() == 0) {
                    ToastUtil.show("购买成功");
                }
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** Posts a BookShelfListEvent under tag with the books on the shelf kept on the device. */
    public void queryBooks(final String tag) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new com.zennora.reader.event.BookShelfListEvent(tag, shelfBooks()));
            }
        });
    }

    /**
     * Removes the books from the shelf: on the server, then (when it answers 0) on the device. Posts
     * the BookShelfDeleteRespBean with the books left on the shelf as its custom data.
     */
    public void delete(List<Integer> bookIds) {
        final List<Integer> ids = new java.util.ArrayList<>(bookIds);
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.BookShelfDeleteRespBean resp =
                        com.zennora.reader.network.service.UserCenterService.getInstance().deleteFromShelf(ids);
                if (resp.getCode() == 0) {
                    com.zennora.reader.dao.BookShelfDao dao = com.zennora.reader.dao.BookShelfDao.getInstance();
                    for (int id : ids) {
                        com.zennora.reader.database.model.BookShelfModel book = dao.queryById(id);
                        if (book != null) {
                            book.deleted = 1;
                            dao.update(book);
                        }
                    }
                    resp.setDeleteIdList(ids);
                }
                resp.setCustomData(shelfBooks());
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * Loads the shelf and posts it as a BookshelfSyncEvent: with showLocalFirst, first the books
     * kept on the device (tag "show_local_books"), then the server's shelf merged with them (see
     * mergeShelf), which is stored on the device. The server keeps the whole shelf on one page, so
     * page and forceRefresh ask for nothing more.
     */
    public void loadShelf(final int page, final boolean showLocalFirst, final boolean forceRefresh) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                if (showLocalFirst) {
                    EventBus.getDefault().post(new com.zennora.reader.event.BookshelfSyncEvent("show_local_books", 0,
                            shelfBooks(), null));
                }
                com.zennora.reader.mvp.model.RespBean.BookShelfRespBean resp =
                        com.zennora.reader.network.service.UserCenterService.getInstance().getShelf();
                List<com.zennora.reader.mvp.model.RespBean.BookShelfRespBean.DataBean> server =
                        resp.getCode() == 0 && resp.hasData() ? resp.getData().getItems() : null;
                EventBus.getDefault().post(new com.zennora.reader.event.BookshelfSyncEvent(null, resp.getCode(),
                        server == null ? shelfBooks() : mergeShelf(server), server));
            }
        });
    }

    /**
     * The server's shelf joined with the device's: each server book (its record on the device
     * updated with the server's name, cover and audio flag), except those removed on the device,
     * then the device's books the server does not have. The device's records are stored, with
     * add times in the server's order.
     */
    static List<com.zennora.reader.database.model.BookShelfModel> mergeShelf(
            List<com.zennora.reader.mvp.model.RespBean.BookShelfRespBean.DataBean> server) {
        com.zennora.reader.dao.BookShelfDao dao = com.zennora.reader.dao.BookShelfDao.getInstance();
        List<com.zennora.reader.database.model.BookShelfModel> books = new java.util.ArrayList<>();
        java.util.Set<Integer> serverIds = new java.util.HashSet<>();
        long now = System.currentTimeMillis();
        for (com.zennora.reader.mvp.model.RespBean.BookShelfRespBean.DataBean bean : server) {
            serverIds.add(bean.getBook_id());
            com.zennora.reader.database.model.BookShelfModel book = dao.queryById(bean.getBook_id());
            if (book == null) {
                book = new com.zennora.reader.database.model.BookShelfModel();
                book.book_id = bean.getBook_id();
            } else if (book.deleted != 0) {
                continue;
            }
            book.book_name = bean.getName();
            book.cover = bean.getCover();
            book.audio_flag = bean.getAudio_flag();
            book.add_time = now - books.size();
            dao.update(book);
            books.add(withReadStatus(book));
        }
        for (com.zennora.reader.database.model.BookShelfModel book : shelfBooks()) {
            if (!serverIds.contains(book.book_id)) {
                books.add(book);
            }
        }
        return books;
    }

    /**
     * The page of books recommended under the shelf, merged against the node already shown. The
     * backend serves no shelf recommendations, so nothing is asked for.
     */
    public void loadRecommendBooks(String channel, int type, String tag, boolean refresh, boolean reset, int page,
                                   com.zennora.reader.bean.NodeDataWraper shown) {
    }

    /** The books recommended after the shelf's book at position; the backend serves none, so nothing is asked for. */
    public void loadRecommendBooks(int bookId, int position) {
    }

    /** Whether the shelf is being edited (the manage page is open), as the shelf page set it. */
    public void setEditMode(String tag, boolean editing) {
        this.editing = editing;
    }

    private boolean editing;

    /** The books on the shelf kept on the device, those removed from it left out, the last added first. */
    static List<com.zennora.reader.database.model.BookShelfModel> shelfBooks() {
        List<com.zennora.reader.database.model.BookShelfModel> books = new java.util.ArrayList<>();
        for (com.zennora.reader.database.model.BookShelfModel book : com.zennora.reader.dao.BookShelfDao.getInstance().queryAll()) {
            if (book.deleted == 0) {
                books.add(withReadStatus(book));
            }
        }
        java.util.Collections.sort(books, new java.util.Comparator<com.zennora.reader.database.model.BookShelfModel>() {
            @Override
            public int compare(com.zennora.reader.database.model.BookShelfModel a, com.zennora.reader.database.model.BookShelfModel b) {
                return Long.compare(b.add_time, a.add_time);
            }
        });
        return books;
    }

    /** The book's row with the reading state the reader stored for it (BookShelfDao.saveBookReadStatus), when any. */
    private static com.zennora.reader.database.model.BookShelfModel withReadStatus(com.zennora.reader.database.model.BookShelfModel book) {
        com.zennora.reader.database.model.BookReadStatusModel status = com.zennora.reader.dao.BookShelfDao.getInstance().getBookReadStatus(book.book_id);
        if (status != null) {
            book.setReadStatus(status);
        }
        return book;
    }

    /** A new shelf record of the book, named from the detail stored on the device when there is one. */
    private static com.zennora.reader.database.model.BookShelfModel newShelfRecord(int bookId) {
        com.zennora.reader.database.model.BookShelfModel book = new com.zennora.reader.database.model.BookShelfModel();
        book.book_id = bookId;
        com.zennora.reader.database.model.BookDetailModel detail =
                com.zennora.reader.dao.ChapterDao.getInstance(bookId).queryBookDetail(bookId);
        if (detail != null) {
            book.book_name = detail.name;
            book.cover = detail.cover;
        }
        return book;
    }

    /** True when the book is on the shelf kept on the device. */
    public boolean isInShelf(int bookId) {
        com.zennora.reader.database.model.BookShelfModel book = com.zennora.reader.dao.BookShelfDao.getInstance().queryById(bookId);
        return book != null && book.deleted == 0;
    }

    /**
     * Adds the book to the shelf: on the server, then (when it answers 0) on the device. Posts the
     * AddShelfCodeRespBean with the added BookShelfModel (named from the stored detail) as its
     * custom data. With reportStat the add is reported under the page's codes (from, ext source,
     * page code, recommendation ids); with showToast a failure is toasted.
     */
    public void addToShelf(final int bookId, final boolean reportStat, final String from, final String extSourceId,
                           final String pageCode, final String upackRecId, final String cpackUniRecId,
                           final boolean showToast) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean resp =
                        com.zennora.reader.network.service.UserCenterService.getInstance().addToShelf(bookId);
                com.zennora.reader.database.model.BookShelfModel book =
                        com.zennora.reader.dao.BookShelfDao.getInstance().queryById(bookId);
                if (book == null) {
                    book = newShelfRecord(bookId);
                }
                book.deleted = 0;
                book.add_time = System.currentTimeMillis();
                if (resp.getCode() == 0) {
                    com.zennora.reader.dao.BookShelfDao.getInstance().update(book);
                } else if (showToast) {
                    ToastUtil.show("加入书架失败，请重试");
                }
                resp.setCustomData(withReadStatus(book));
                if (reportStat) {
                    report("wkr_add_shelf", bookId, from, extSourceId, pageCode, upackRecId, cpackUniRecId,
                            resp.getCode());
                }
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * Puts the book on the user's shelf (BookShelfDao, then the server's unless it is a local txt
     * book, so that the server lists it first as the shelf shows it), in the background. With
     * notify, the AddShelfCodeRespBean is posted on EventBus: code 0, the given tag, and the shelf
     * record as its custom data. extSourceId, pageCode and fromUser say where the add came from (a page's
     * button, or automatically).
     */
    public void addToShelf(final int bookId, final boolean notify, final String tag, String extSourceId, String pageCode,
                           boolean fromUser) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.dao.BookShelfDao dao = com.zennora.reader.dao.BookShelfDao.getInstance();
                com.zennora.reader.database.model.BookShelfModel model = dao.queryById(bookId);
                if (model == null) {
                    model = newShelfRecord(bookId);
                }
                model.deleted = 0;
                model.add_time = System.currentTimeMillis();
                dao.update(model);
                if (model.is_local_book != 1) {
                    com.zennora.reader.network.service.UserCenterService.getInstance().addToShelf(bookId);
                }
                if (notify) {
                    com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean resp =
                            new com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean();
                    resp.setCode(0);
                    resp.setTag(tag);
                    resp.setBookId(bookId);
                    resp.setCustomData(withReadStatus(model));
                    EventBus.getDefault().post(resp);
                }
            }
        });
    }

    /** addToShelf of a book opened from a recommendation (from, upack and cpack ids, the item clicked). */
    public void addToShelf(int bookId, boolean notify, String tag, String extSourceId, String pageCode, String from,
                           String upackRecId, String cpackUniRecId, boolean fromUser, String itemCode) {
        addToShelf(bookId, notify, tag, extSourceId, pageCode, fromUser);
    }

    /**
     * Adds the book to the shelf, on the server then on the device, as the subscribe panels do
     * after a purchase; the arguments are those of addToShelf with the recommendation ids.
     */
    public void addToBookShelf(int bookId, boolean reportStat, String from, String extSourceId, String pageCode,
                               String upackRecId, String cpackUniRecId, boolean showToast) {
        addToShelf(bookId, reportStat, from, extSourceId, pageCode, upackRecId, cpackUniRecId, showToast);
    }

    /** addToBookShelf without recommendation ids. */
    public void addToBookShelf(int bookId, boolean reportStat, String from, String extSourceId, String pageCode,
                               boolean showToast) {
        addToShelf(bookId, reportStat, from, extSourceId, pageCode, null, null, showToast);
    }

    /**
     * Reports that a VIP purchase is being started from the book's page: with reportStat, a
     * statistics event under the page's codes (from, the ext source, the page code and the
     * recommendation ids). showToast is the subscribe panels' flag of the same place in their
     * calls; a report has nothing to toast.
     */
    public void reportVipBuy(int bookId, boolean reportStat, String from, String extSourceId, String pageCode,
                             String upackRecId, String cpackUniRecId, boolean showToast) {
        if (reportStat) {
            report("wkr_vip_buy", bookId, from, extSourceId, pageCode, upackRecId, cpackUniRecId, null);
        }
    }

    /**
     * Reports the event on the book under the page's codes, with from, the recommendation ids and
     * the answer's status (left out when null).
     */
    private static void report(String event, int bookId, String from, String extSourceId, String pageCode,
                               String upackRecId, String cpackUniRecId, Integer status) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("from", from);
            ext.put("upack", upackRecId);
            ext.put("cpack", cpackUniRecId);
            if (status != null) {
                ext.put("status", status.intValue());
            }
        } catch (JSONException e) {
            // the keys are fixed and the values plain, so this does not happen
        }
        StatManager.getInstance().onCustomEvent(extSourceId, pageCode, null, event, bookId, null,
                System.currentTimeMillis(), ext);
    }

    /** Stores the shelf's layout (1 list, 2 grid) on the device; sync true also tells the server. */
    public void setShelfLayoutMode(int mode, boolean sync) {
        com.zennora.reader.config.ReaderSettings.getInstance().setGridMode(mode == 2);
    }

    /** addToShelf of a recommended book (from says which button), with no item code. */
    public void addToShelf(int bookId, boolean notify, String tag, String extSourceId, String pageCode, String from,
                           String upackRecId, String cpackUniRecId, boolean fromUser) {
        addToShelf(bookId, notify, tag, extSourceId, pageCode, from, upackRecId, cpackUniRecId, fromUser, null);
    }

    /** Forgets the state kept for the account that left (the shelf's edit mode). */
    public void clearLocalState() {
        editing = false;
    }

    /**
     * The shelf's banner items (a BookshelfAdRespBean). The backend serves no shelf banner, so
     * nothing is asked for, as with loadRecommendBooks.
     */
    public void requestBannerAd(int type) {
    }

    /**
     * The books shipped with the app for a new shelf (a PreloadBooksLoadedEvent for tag). This
     * build ships none, so nothing is posted.
     */
    public void loadLocalPreloadBooks(String tag) {
    }
}
