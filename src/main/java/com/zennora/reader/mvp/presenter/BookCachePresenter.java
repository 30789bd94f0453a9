package com.zennora.reader.mvp.presenter;

import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.mvp.model.RespBean.ChapterBatchBuyRespBean;
import com.zennora.reader.event.DownloadProgressEvent;
import com.zennora.reader.event.ChapterBatchDownloadEvent;
import com.zennora.reader.adapter.ReaderCacheManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterListDownloadRespBean;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.network.service.BookStoreService;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends the book requests in the background and posts each answer on EventBus, tagged so that
 * the page that asked can recognise it; also fills the reader's chapter cache ahead of reading.
 */
public class BookCachePresenter {
    private static final BookCachePresenter instance = new BookCachePresenter();

    private BookCachePresenter() {
    }

    public static BookCachePresenter getInstance() {
        return instance;
    }

    /** Asks for the book's detail; posts the BookDetailRespBean tagged with the book id. */
    public void requestBookDetail(final int bookId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                BookDetailRespBean resp = BookService.getInstance().getBookDetail(bookId);
                if (resp.getCode() == 0 && resp.getData() != null) {
                    saveBookDetail(bookId, resp.getData());
                }
                resp.setTag(bookId);
                if (resp.getCode() == 0 && resp.getData() != null) {
                    com.zennora.reader.bookdetail.cache.BookDetailCache.put(bookId, resp);
                }
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** Keeps the book's first chapter ready for reading (see preloadBookContent). */
    public void cacheBook(int bookId) {
        preloadBookContent(bookId, true);
    }

    /**
     * Asks for the book's detail on the calling thread (not the main thread), stores it and gives
     * it back, null when the server has none; with post the answer is also posted, tagged with tag.
     * from (where the detail was asked for) is not sent.
     */
    public com.zennora.reader.database.model.BookDetailModel requestBookDetail(int bookId, boolean post, int from, Object tag) {
        BookDetailRespBean resp = BookService.getInstance().getBookDetail(bookId);
        if (post) {
            resp.setTag(tag);
            EventBus.getDefault().post(resp);
        }
        return resp.getCode() == 0 && resp.hasData() ? saveBookDetail(bookId, resp.getData()) : null;
    }

    /**
     * Puts the text of the book's first chapter (of every free chapter when firstChapterOnly is
     * false) into the reader's cache, so that reading starts without waiting.
     */
    public void preloadBookContent(final int bookId, final boolean firstChapterOnly) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ChapterListDownloadRespBean list = BookService.getInstance().getChapterList(bookId);
                if (list.getCode() != 0 || !list.hasData() || list.getData().getItems() == null) {
                    return;
                }
                for (ChapterListDownloadRespBean.ChapterItem item : list.getData().getItems()) {
                    if (item.getVip() != 0) {
                        continue;
                    }
                    BookReadRespBean chapter = BookService.getInstance().getChapter(bookId, item.getChapter_id());
                    if (chapter.getCode() == 0 && chapter.hasData()) {
                        ReaderCacheManager.getInstance().put(bookId, item.getChapter_id(), chapter.getData().getContent());
                    }
                    if (firstChapterOnly) {
                        return;
                    }
                }
            }
        });
    }

    private static void runInBackground(Runnable task) {
        WKRApplication.get().getWorkerPool().execute(task);
    }

    /** Sends the user's report about a book; posts the ReportBookAdRespBean. */
    public void reportBook(final com.zennora.reader.bean.ReportAdBean report) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(BookService.getInstance().reportBook(report.getBook_id(),
                        report.getReport_id(), report.getReport_content()));
            }
        });
    }

    /**
     * A comment was added to the book, so its detail (comment count and list) changed: asks for
     * the detail again, for a detail page that shows it.
     */
    public void onCommentAdded(int bookId) {
        requestBookDetail(bookId);
    }

    /**
     * limit books of the store block tabKey from offset on (useCache: from the cache); posts the
     * BookIndexPageRespBean tagged with the asking page's tag.
     */
    public void loadBookIndex(final String tag, final String route, final String tabKey, final String channelKey,
                              final int offset, final int limit, final boolean useCache, final String abKey) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.BookIndexPageRespBean resp = BookStoreService.getInstance()
                        .getBookIndexPage(route, tabKey, channelKey, offset, limit, useCache, abKey);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** limit blocks of the book store channel from offset on; posts the BookIndexRespBean tagged with tag. */
    /**
     * The VIP list page's tabs; posts the VipListTabRespBean tagged with tag, and keeps a
     * successful one in GlobalConfigManager for the page's next start.
     */
    public void loadVipTabList(final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.VipListTabRespBean resp = BookStoreService.getInstance()
                        .getVipTabList();
                resp.setTag(tag);
                if (resp.getCode() == 0 && resp.hasData()) {
                    com.zennora.reader.application.GlobalConfigManager.getInstance().setVipTabListResp(resp);
                }
                EventBus.getDefault().post(resp);
            }
        });
    }

    public void loadChannelPage(final String tag, final String channelKey, final String abKey, final int offset,
                                final int limit) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.BookIndexRespBean resp = BookStoreService.getInstance()
                        .getChannelPage(channelKey, abKey, offset, limit);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** The pickup page's channels for a user of userLevel; posts the FilterOptionsRespBean tagged with tag. */
    public void loadChannelList(final String tag, final int userLevel) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.FilterOptionsRespBean resp = BookStoreService.getInstance()
                        .getPickupChannels(userLevel);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** limit of the books recommended at the end of the book from offset on; posts the RecommendEndListRespBean. */
    public void loadRecommendEndList(final int bookId, final int offset, final int limit, final boolean useCache) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(BookStoreService.getInstance().getRecommendEndList(bookId, offset, limit, useCache));
            }
        });
    }

    /** The other books of the book's author; posts the RecommendSameAuthorRespBean. */
    public void requestSameAuthorBooks(final int bookId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(BookStoreService.getInstance().getSameAuthorBooks(bookId));
            }
        });
    }

    /** A page of the book list's books; posts the BookListDetailRespBean tagged with tag. */
    public void requestBookListDetail(final String bookListId, final int page, final int limit, final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.BookListDetailRespBean resp =
                        BookStoreService.getInstance().getBookListDetail(bookListId, page, limit);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** Sends the book list's collect state (1 collected, 0 not). */
    public void collectBookList(final int collect, final String bookListId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                BookStoreService.getInstance().collectBookList(bookListId, collect);
            }
        });
    }

    /** Sends the like state of the book in the book list, as the page gives it. */
    public void likeBook(final int like, final String bookListId, final int bookId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                BookStoreService.getInstance().likeBook(bookListId, bookId, like);
            }
        });
    }

    // ---- reading history and read status, kept on the device ----

    private static final String HISTORY_PREFS = "book_history";
    private final java.util.List<com.zennora.reader.database.model.BookHistoryModel> history = new java.util.ArrayList<>();
    private boolean historyLoaded;

    /** Loads the stored reading history, so that the pages asked for next come from it. */
    public void initBookHistory() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ensureHistoryLoaded();
            }
        });
    }

    /**
     * Posts a BookHistoryListEvent with up to size books of the reading history from offset on,
     * the most recently read first, tagged with tag (an empty list past the end).
     */
    public void loadBookHistory(final int offset, final int size, final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                java.util.List<com.zennora.reader.database.model.BookHistoryModel> page = new java.util.ArrayList<>();
                synchronized (history) {
                    ensureHistoryLoaded();
                    java.util.List<com.zennora.reader.database.model.BookHistoryModel> sorted = new java.util.ArrayList<>(history);
                    java.util.Collections.sort(sorted, new java.util.Comparator<com.zennora.reader.database.model.BookHistoryModel>() {
                        @Override
                        public int compare(com.zennora.reader.database.model.BookHistoryModel a,
                                           com.zennora.reader.database.model.BookHistoryModel b) {
                            return Long.compare(b.time, a.time);
                        }
                    });
                    for (int i = Math.max(0, offset); i < sorted.size() && page.size() < size; i++) {
                        page.add(sorted.get(i));
                    }
                }
                EventBus.getDefault().post(new com.zennora.reader.event.BookHistoryListEvent(page, tag));
            }
        });
    }

    /** Removes the book from the reading history; posts a BookHistoryDeleteEvent with its id. */
    public void deleteBookHistory(final com.zennora.reader.database.model.BookHistoryModel model) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (history) {
                    ensureHistoryLoaded();
                    removeFromHistory(model.book_id);
                    saveHistory();
                }
                EventBus.getDefault().post(new com.zennora.reader.event.BookHistoryDeleteEvent(model.book_id, true));
            }
        });
    }

    /** Clears the reading history; posts a BookHistoryDeleteEvent with book id -1. tag is not used. */
    public void deleteAllBookHistory(final Object tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (history) {
                    ensureHistoryLoaded();
                    history.clear();
                    saveHistory();
                }
                EventBus.getDefault().post(new com.zennora.reader.event.BookHistoryDeleteEvent(-1, true));
            }
        });
    }

    /** Removes these books from the reading history; posts a BookHistoryDeleteEvent with book id -1. */
    public void deleteBooks(final java.util.List<com.zennora.reader.database.model.BookHistoryModel> books) {
        final java.util.List<com.zennora.reader.database.model.BookHistoryModel> copy = new java.util.ArrayList<>(books);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (history) {
                    ensureHistoryLoaded();
                    for (com.zennora.reader.database.model.BookHistoryModel book : copy) {
                        removeFromHistory(book.book_id);
                    }
                    saveHistory();
                }
                EventBus.getDefault().post(new com.zennora.reader.event.BookHistoryDeleteEvent(-1, true));
            }
        });
    }

    /** Where the user is in the book, or null when it was never opened. Reads the device's store (BookShelfDao). */
    public com.zennora.reader.database.model.BookReadStatusModel getReadStatus(int bookId) {
        return BookShelfDao.getInstance().getBookReadStatus(bookId);
    }

    /** Asks for the books recommended on the history page; posts the BookHistoryTjRespBean. */
    public void loadTjBookHistory(final int offset) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(com.zennora.reader.network.service.UserCenterService.getInstance()
                        .getHistoryRecommend(offset));
            }
        });
    }

    /** Asks for a page of the level page's recommended books; posts the LevelRecommendBookRespBean. */
    public void loadLevelRecommend(final int page, final int size) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(com.zennora.reader.network.service.UserCenterService.getInstance()
                        .getLevelRecommendBooks(page, size));
            }
        });
    }

    private void ensureHistoryLoaded() {
        synchronized (history) {
            if (historyLoaded) {
                return;
            }
            String json = WKRApplication.get().getSharedPreferences(HISTORY_PREFS, android.content.Context.MODE_PRIVATE)
                    .getString("history", null);
            if (json != null) {
                try {
                    com.zennora.reader.database.model.BookHistoryModel[] stored = new com.google.gson.Gson()
                            .fromJson(json, com.zennora.reader.database.model.BookHistoryModel[].class);
                    if (stored != null) {
                        history.addAll(java.util.Arrays.asList(stored));
                    }
                } catch (RuntimeException e) {
                    // an unreadable store counts as an empty history
                }
            }
            historyLoaded = true;
        }
    }

    private void removeFromHistory(int bookId) {
        java.util.Iterator<com.zennora.reader.database.model.BookHistoryModel> it = history.iterator();
        while (it.hasNext()) {
            if (it.next().book_id == bookId) {
                it.remove();
            }
        }
    }

    private void saveHistory() {
        WKRApplication.get().getSharedPreferences(HISTORY_PREFS, android.content.Context.MODE_PRIVATE).edit()
                .putString("history", new com.google.gson.Gson().toJson(history))
                .apply();
    }

    /**
     * Downloads the text of the book's free chapters into the reader's cache. Posts a
     * DownloadProgressEvent as it goes, a BookReadRespBean for each chapter, then a
     * ChapterBatchDownloadEvent: code 0 done, -2 no free chapter, -1 failed; all tagged with tag.
     */
    public void downloadFreeChapters(final int bookId, final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ChapterListDownloadRespBean list = BookService.getInstance().getChapterList(bookId);
                if (list.getCode() != 0 || !list.hasData() || list.getData().getItems() == null) {
                    EventBus.getDefault().post(new ChapterBatchDownloadEvent(tag, bookId, -1));
                    return;
                }
                java.util.List<Integer> free = new java.util.ArrayList<>();
                for (ChapterListDownloadRespBean.ChapterItem item : list.getData().getItems()) {
                    if (item.getVip() == 0) {
                        free.add(item.getChapter_id());
                    }
                }
                if (free.isEmpty()) {
                    EventBus.getDefault().post(new ChapterBatchDownloadEvent(tag, bookId, -2));
                    return;
                }
                int code = 0;
                for (int i = 0; i < free.size(); i++) {
                    BookReadRespBean chapter = BookService.getInstance().getChapter(bookId, free.get(i));
                    chapter.setTag(tag);
                    if (chapter.getCode() == 0 && chapter.hasData()) {
                        ReaderCacheManager.getInstance().put(bookId, free.get(i), chapter.getData().getContent());
                    } else {
                        code = -1;
                    }
                    EventBus.getDefault().post(chapter);
                    EventBus.getDefault().post(new DownloadProgressEvent(tag, bookId, (i + 1) * 100 / free.size()));
                }
                EventBus.getDefault().post(new ChapterBatchDownloadEvent(tag, bookId, code));
            }
        });
    }

    /**
     * Buys count chapters of the book from chapterId on for points (see
     * BookService.batchBuyChapters) and posts the ChapterBatchBuyRespBean tagged with tag; when
     * bought, downloads the bought chapters into the reader's cache, posting a BookReadRespBean
     * and a DownloadProgressEvent for each.
     */
    public void batchSubscribe(final int bookId, final int chapterId, final int count, final int points,
                               final int hasDiscount, final String tag, final String extSourceId,
                               final String pageCode, final String posCode, final String fromItemCode,
                               final String voucherId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ChapterBatchBuyRespBean resp = BookService.getInstance().batchBuyChapters(bookId, chapterId, count,
                        points, hasDiscount, extSourceId, pageCode, posCode, fromItemCode, voucherId);
                if (resp.getCode() == 0) {
                    updateBalance();
                }
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
                if (resp.getCode() != 0 || !resp.hasData() || resp.getData().getChapter_ids() == null) {
                    return;
                }
                java.util.List<Integer> ids = resp.getData().getChapter_ids();
                for (int i = 0; i < ids.size(); i++) {
                    BookReadRespBean chapter = BookService.getInstance().getChapter(bookId, ids.get(i));
                    chapter.setTag(tag);
                    if (chapter.getCode() == 0 && chapter.hasData()) {
                        ReaderCacheManager.getInstance().put(bookId, ids.get(i), chapter.getData().getContent());
                    }
                    EventBus.getDefault().post(chapter);
                    EventBus.getDefault().post(new DownloadProgressEvent(tag, bookId, (i + 1) * 100 / ids.size()));
                }
            }
        });
    }

    /**
     * Turns auto-buy of the book's next chapters on (1) or off (0), on the server and in the
     * book's reading state on the device. Runs on the calling thread (a background one).
     */
    public void setAutoBuy(int bookId, int autoBuy) {
        BookService.getInstance().setAutoBuy(bookId, autoBuy);
        BookReadStatusModel model = BookShelfDao.getInstance().getBookReadStatus(bookId);
        if (model == null) {
            model = new BookReadStatusModel();
            model.book_id = bookId;
        }
        model.auto_buy = autoBuy;
        BookShelfDao.getInstance().saveBookReadStatus(model);
    }

    /** The layout style of the charge page the server chose last (1 all pay ways in one view). */
    private volatile int chargeStyle;

    public void setChargeStyle(int style) {
        chargeStyle = style;
    }

    /** How many chapters of the book are stored on the device. */
    public int getLocalChapterCount(int bookId) {
        return com.zennora.reader.dao.ChapterDao.getInstance(bookId).queryChapterList().size();
    }

    /**
     * Whether the book's stored chapter list can be brought up to date by adding the chapters
     * published since (ChapterCache.downloadChapterListInc): it can once a list is stored.
     */
    public boolean canIncSync(int bookId) {
        return getLocalChapterCount(bookId) > 0;
    }

    /** The book's stored chapters in reading order, empty when none is stored. */
    public java.util.List<com.zennora.reader.database.model.BookChapterModel> getChapterList(int bookId) {
        return com.zennora.reader.dao.ChapterDao.getInstance(bookId).queryChapterList();
    }

    /** The stored chapter with this sequence number (1 for the first), or null. */
    public com.zennora.reader.database.model.BookChapterModel getChapter(int bookId, int seqId) {
        for (com.zennora.reader.database.model.BookChapterModel chapter : getChapterList(bookId)) {
            if (chapter.seq_id == seqId) {
                return chapter;
            }
        }
        return null;
    }

    /** Stores the detail the server sent for the book and gives it back as the local record. */
    public com.zennora.reader.database.model.BookDetailModel saveBookDetail(int bookId,
                                                                             BookDetailRespBean.DataBean data) {
        com.zennora.reader.dao.ChapterDao dao = com.zennora.reader.dao.ChapterDao.getInstance(bookId);
        com.zennora.reader.database.model.BookDetailModel detail = dao.queryBookDetail(bookId);
        if (detail == null) {
            detail = new com.zennora.reader.database.model.BookDetailModel();
        }
        detail.id = bookId;
        detail.name = data.getName();
        detail.cover = data.getCover();
        detail.description = data.getDescription();
        detail.provider = data.getProvider();
        detail.finish_cn = data.getFinish_cn();
        dao.saveBookDetail(detail);
        return detail;
    }

    /** The bookmarks the user put in this chapter of the book. */
    public java.util.List<com.zennora.reader.database.model.BookmarkModel> getBookmarks(int bookId, int chapterId) {
        return com.zennora.reader.localBook.reader.LocalBookmarkManager.getInstance().getBookmarks(bookId, chapterId);
    }

    /** Records the chapter of the book last listened to in its reading state on the device. */
    public void saveListenChapter(int bookId, int chapterId) {
        BookReadStatusModel model = BookShelfDao.getInstance().getBookReadStatus(bookId);
        if (model == null) {
            model = new BookReadStatusModel();
            model.book_id = bookId;
        }
        model.ting_chapter_id = chapterId;
        BookShelfDao.getInstance().saveBookReadStatus(model);
    }

    /** Set once free listening ran out: chapter downloads for listening wait until it is cleared. */
    private volatile boolean downloadPaused;

    /** Holds the chapter downloads made for listening (free listening time ran out). */
    public void pauseDownload() {
        downloadPaused = true;
    }

    /**
     * A page of the books matching a category book list's query; posts the BookListRespBean
     * tagged with tag.
     */
    public void loadBookList(final com.zennora.reader.bean.SearchBookBean query, final boolean isMale, final int channelId,
                             final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.BookListRespBean resp =
                        BookStoreService.getInstance().getCategoryBooks(query, isMale, channelId);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * The categories under cate1Id that a category book list offers; posts the
     * BookCateListRespBean tagged with tag.
     */
    public void loadBookCategory(final int bookId, final int type, final int cate1Id, final boolean isMale,
                                 final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.BookCateListRespBean resp =
                        BookStoreService.getInstance().getSubCategories(bookId, type, cate1Id, isMale);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** A page of the books matching query's word (useCache: from the cache); posts the BookListRespBean tagged with tag. */
    public void searchBooks(final com.zennora.reader.bean.SearchBookBean query, final boolean useCache, final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.BookListRespBean resp =
                        BookStoreService.getInstance().searchBooks(query, useCache);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** The sorts and filters of the category book lists; posts the BookOptionRespBean. */
    public void loadBookOptions(final boolean isMale) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(BookStoreService.getInstance().getBookOptions(isMale));
            }
        });
    }

    /** The book's detail as stored on the device, null when none is stored. */
    public com.zennora.reader.database.model.BookDetailModel getBookDetail(int bookId) {
        return com.zennora.reader.dao.ChapterDao.getInstance(bookId).queryBookDetail(bookId);
    }

    /** Whether the text of every stored chapter of the book is in the reader's cache. */
    public boolean isBookDownloaded(int bookId) {
        java.util.List<com.zennora.reader.database.model.BookChapterModel> chapters = getChapterList(bookId);
        if (chapters.isEmpty()) {
            return false;
        }
        for (com.zennora.reader.database.model.BookChapterModel chapter : chapters) {
            if (ReaderCacheManager.getInstance().get(bookId, chapter.id) == null) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the user's counted reading time; the ReadDurationResp is posted with tag. */
    public void requestReadDuration(final String tag, String from) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.ReadDurationResp resp =
                        com.zennora.reader.network.service.UserCenterService.getInstance().getReadDuration();
                resp.setTag(tag);
                EventBus.getDefault().post(new com.zennora.reader.event.ReadDuartionRespEvent(resp));
            }
        });
    }

    /** Records in the book's reading state on the device that the book was opened now. */
    public void markBookOpened(int bookId) {
        BookReadStatusModel model = getReadStatus(bookId);
        if (model == null) {
            model = new BookReadStatusModel();
            model.book_id = bookId;
        }
        model.last_read_time = System.currentTimeMillis();
        saveReadStatusModel(model);
    }

    /** Stores the book's reading state where getReadStatus reads it. */
    private void saveReadStatusModel(BookReadStatusModel model) {
        BookShelfDao.getInstance().saveBookReadStatus(model);
    }

    /**
     * Asks for the prices of buying the book's chapters from chapterId on; the
     * ChapterSubscribeFaceValueRespBean is posted with tag.
     */
    public void requestSubscribeFaceValue(final int bookId, final int chapterId, final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean resp =
                        BookService.getInstance().getSubscribeFaceValue(bookId, chapterId);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * Counts the book's stored chapters whose text is not in the reader's cache (-1 when no list is
     * stored) and posts it as an UndownloadedChaptersCountEvent with tag.
     */
    public void requestUndownloadedCount(final int bookId, final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                java.util.List<com.zennora.reader.database.model.BookChapterModel> chapters = getChapterList(bookId);
                int count = chapters.isEmpty() ? -1 : 0;
                for (com.zennora.reader.database.model.BookChapterModel chapter : chapters) {
                    if (ReaderCacheManager.getInstance().get(bookId, chapter.id) == null) {
                        count++;
                    }
                }
                EventBus.getDefault().post(new com.zennora.reader.event.UndownloadedChaptersCountEvent(tag, bookId, count));
            }
        });
    }

    /** Stores the book's download flag (see ReadConfig.getDownloadAdType); 0 after a reward video. */
    public void updateBookDownloadFlag(int bookId, int flag) {
        com.zennora.reader.util.ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_book_download_flag_" + bookId, flag);
    }

    /**
     * Buys the chosen chapters of the book with the user's points; posts the BuyBookRespBean
     * tagged with tag, whose chapter ids are then the ones to download.
     */
    public void buyChapters(final int bookId, final java.util.List<Integer> chapterIds, final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.BuyBookRespBean resp =
                        BookService.getInstance().buyChapters(bookId, chapterIds);
                if (resp.getCode() == 0) {
                    updateBalance();
                }
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** Stores the account as the server now has it, so pages show the balance a purchase left. */
    private static void updateBalance() {
        com.zennora.reader.mvp.model.RespBean.BaseRespBean<com.zennora.reader.config.User.UserAccount> user =
                com.zennora.reader.network.service.UserCenterService.getInstance().getUserInfo();
        if (user.getCode() == 0 && user.hasData()) {
            com.zennora.reader.config.User.get().updateAccount(user.getData());
        }
    }

    /** setAutoBuy in the background, for a caller on the main thread. */
    public void setAutoBuyBook(final int bookId, final int autoBuy) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                setAutoBuy(bookId, autoBuy);
            }
        });
    }


    /** Whether the book's next chapters are bought automatically while reading. */
    public boolean isAutoBuy(int bookId) {
        BookReadStatusModel model = getReadStatus(bookId);
        return model != null && model.auto_buy == 1;
    }

    /** Adds the book to the reading history (or moves it to the top), with its stored name and cover. */
    public void recordRead(final int bookId) {
        // The time of the read, not of the background run: reads recorded in a row keep their order.
        final long time = System.currentTimeMillis();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.database.model.BookHistoryModel model = new com.zennora.reader.database.model.BookHistoryModel();
                model.book_id = bookId;
                model.time = time;
                com.zennora.reader.database.model.BookDetailModel detail = getBookDetail(bookId);
                if (detail != null) {
                    model.book_name = detail.name;
                    model.cover = detail.cover;
                    model.mark = detail.mark;
                    model.audio_flag = detail.audio_flag;
                }
                synchronized (history) {
                    ensureHistoryLoaded();
                    // Background runs may come in another order: a later read of the book stays.
                    for (com.zennora.reader.database.model.BookHistoryModel read : history) {
                        if (read.book_id == bookId && read.time > time) {
                            return;
                        }
                    }
                    removeFromHistory(bookId);
                    history.add(model);
                    saveHistory();
                }
            }
        });
    }

    /**
     * Asks for the first chapters of the book shown in full on its detail page; the
     * BookDetailChapterRespBean is posted tagged with the book id. useCache is not sent: the
     * server answers these afresh.
     */
    public void requestDetailChapters(final int bookId, boolean useCache) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.BookDetailChapterRespBean resp =
                        BookService.getInstance().getDetailChapters(bookId);
                resp.setTag(String.valueOf(bookId));
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** Asks for books similar to one that cannot be shown; posts the RecommendSimilarRespBean. */
    public void requestRecommendSimilar(final int bookId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(BookStoreService.getInstance().getRecommendSimilar(bookId));
            }
        });
    }

    /**
     * limit books of a book page's list tabKey (the detail page's "readers also like") from offset
     * on (useCache: from the cache); posts the BookIndexPageRespBean tagged with tag. bookId and
     * type name the book and the kind of page (2 the detail page) and are not sent.
     */
    public void requestBookIndexPage(int bookId, String tabKey, int offset, int limit, boolean useCache, String tag,
                                     int type) {
        loadBookIndex(tag, null, tabKey, null, offset, limit, useCache, null);
    }

    /**
     * Stores where the user is in the book: the chapter (its id, sequence number and offset read),
     * the progress in percent, when (readTime), the chapter last read through, and the book's
     * chapter count. pageIndex and pageCount are the page within the chapter; autoBuy, audio
     * offset and listen time are kept as stored.
     */
    public void saveReadStatus(int bookId, int chapterId, int offset, int percent, String readTime, int readChapterId,
                               int chapterSeqId, int pageIndex, int pageCount, int chapterCount, int autoBuy,
                               long listenTime, int tingOffset) {
        BookReadStatusModel model = getReadStatus(bookId);
        if (model == null) {
            model = new BookReadStatusModel();
            model.book_id = bookId;
        }
        model.chapter_id = chapterId;
        model.chapter_offset = offset;
        model.percent = percent;
        model.read_time = readTime;
        model.read_chapter_id = readChapterId;
        model.last_chapter_seq_id = chapterSeqId;
        model.last_chapter_inner_index = pageIndex;
        model.last_chapter_page_count = pageCount;
        model.max_chapter_seq_id = chapterCount;
        saveReadStatusModel(model);
    }

    /**
     * Like saveReadStatus, from the detail page's scrolling: also the chapter's name, the exact
     * progress (percentFloat) and the audio position (tingChapterId, tingOffset). sync asks that
     * the state is sent to the server too; it is kept on the device only.
     */
    public void updateReadStatus(int bookId, int chapterId, String chapterName, int offset, int percent, String readTime,
                                 int readChapterId, float percentFloat, int chapterSeqId, int pageIndex, int pageCount,
                                 int chapterCount, boolean sync, int tingChapterId, int tingOffset) {
        saveReadStatus(bookId, chapterId, offset, percent, readTime, readChapterId, chapterSeqId, pageIndex, pageCount,
                chapterCount, 0, 0L, tingOffset);
        BookReadStatusModel model = getReadStatus(bookId);
        model.chapter_name = chapterName;
        model.ting_chapter_id = tingChapterId;
        model.ting_chapter_offset = tingOffset;
        saveReadStatusModel(model);
    }

    /** Puts the books on the user's shelf, each as BookShelfDataManager.addToShelf does. */
    public void addToBookshelf(java.util.List<Integer> bookIds) {
        for (int bookId : bookIds) {
            BookShelfDataManager.getInstance().addToShelf(bookId, true, "BookshelfFragment", null, null, false);
        }
    }
}
