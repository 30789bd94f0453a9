package com.zennora.reader.mvp.presenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, per book, the purchase a pay panel has started and not finished yet: the request tag its
 * answer must carry and the voucher chosen for it.
 */
public class ChapterCache {
    private static final ChapterCache instance = new ChapterCache();

    private final Map<Integer, PendingCharge> pendingCharges = new HashMap<>();

    private ChapterCache() {
    }

    public static ChapterCache getInstance() {
        return instance;
    }

    /** Records the purchase started for the book: its request tag and voucher ("" for none). */
    public synchronized void setPendingCharge(int bookId, String tag, String voucherId) {
        pendingCharges.put(bookId, new PendingCharge(tag, voucherId));
    }

    /** The book's pending purchase, removed from the cache; null when there is none. */
    public synchronized PendingCharge takePendingCharge(int bookId) {
        return pendingCharges.remove(bookId);
    }

    /** A started purchase: the tag its answer is posted with and the voucher to use. */
    public static class PendingCharge {
        public final String tag;
        public final String voucherId;

        PendingCharge(String tag, String voucherId) {
            this.tag = tag;
            this.voucherId = voucherId;
        }
    }

    /**
     * Fetches the book's chapter list from the server and stores it (ChapterDao), replacing the
     * stored one; chapters already stored keep their audio flag, type and volume, and take their
     * names, order, prices and the user's purchase state from the server. With sync it runs on the
     * calling thread (not the main thread) and the list is stored when it returns; otherwise it
     * runs on the worker pool.
     */
    public void downloadChapterList(final int bookId, boolean sync) {
        if (!sync) {
            com.zennora.reader.application.WKRApplication.get().getWorkerPool().execute(new Runnable() {
                @Override
                public void run() {
                    downloadChapterList(bookId, true);
                }
            });
            return;
        }
        com.zennora.reader.mvp.model.RespBean.ChapterListDownloadRespBean resp =
                com.zennora.reader.network.service.BookService.getInstance().getChapterList(bookId);
        if (resp.getCode() != 0 || !resp.hasData() || resp.getData().getItems() == null) {
            return;
        }
        com.zennora.reader.dao.ChapterDao dao = com.zennora.reader.dao.ChapterDao.getInstance(bookId);
        java.util.Map<Integer, com.zennora.reader.database.model.BookChapterModel> stored = new java.util.HashMap<>();
        for (com.zennora.reader.database.model.BookChapterModel chapter : dao.queryChapterList()) {
            stored.put(chapter.id, chapter);
        }
        java.util.List<com.zennora.reader.mvp.model.RespBean.ChapterListDownloadRespBean.ChapterItem> items =
                resp.getData().getItems();
        java.util.List<com.zennora.reader.database.model.BookChapterModel> chapters = new java.util.ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            int id = items.get(i).getChapter_id();
            com.zennora.reader.database.model.BookChapterModel chapter = stored.get(id);
            if (chapter == null) {
                chapter = new com.zennora.reader.database.model.BookChapterModel();
                chapter.id = id;
                chapter.is_audio_chapter = items.get(i).getIs_audio_chapter();
            }
            chapter.seq_id = i + 1;
            chapter.name = items.get(i).name;
            chapter.vip = items.get(i).getVip();
            chapter.price = items.get(i).price;
            chapter.buy = items.get(i).buy;
            chapter.prev_chapter_id = i > 0 ? items.get(i - 1).getChapter_id() : 0;
            chapter.next_chapter_id = i < items.size() - 1 ? items.get(i + 1).getChapter_id() : 0;
            chapters.add(chapter);
        }
        dao.saveChapterList(chapters);
    }

    /**
     * Brings the stored chapter list up to date, on the calling thread (not the main thread). The
     * server sends the whole list, so this is the full download, merged with the stored chapters.
     */
    public void downloadChapterListInc(int bookId) {
        downloadChapterList(bookId, true);
    }


    /** The voucher was used to buy the book: pages showing it are told it is used up. */
    public void consumeVoucher(int bookId, String voucherId) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.zennora.reader.event.VoucherChangeEvent(2, voucherId));
    }


    /** The whole book was bought (tag: the purchase's request): its stored detail is marked bought. */
    public void onWholeBookBought(int bookId, String tag) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("has_buy", 1);
        com.zennora.reader.dao.ChapterDao.getInstance(bookId).updateBook(bookId, values);
    }

    /**
     * Brings the book's stored chapter list up to date from the server, on the calling thread (not
     * the main thread); the answer's code is 0 when a list is stored afterwards, -1 otherwise.
     */
    public com.zennora.reader.mvp.model.RespBean.BaseRespBean<Object> syncChapters(int bookId) {
        downloadChapterList(bookId, true);
        com.zennora.reader.mvp.model.RespBean.BaseRespBean<Object> result =
                new com.zennora.reader.mvp.model.RespBean.BaseRespBean<>();
        result.setCode(com.zennora.reader.dao.ChapterDao.getInstance(bookId).queryChapterList().isEmpty() ? -1 : 0);
        return result;
    }
}
