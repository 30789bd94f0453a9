package com.zennora.reader.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.ReaderCacheManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.dao.ChapterDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.download.DownloadProgressListener;
import com.zennora.reader.event.ChapterBatchDownloadOnlyEvent;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads whole books without buying them (download only): the text of each chapter of the
 * book's list goes into the reader's cache. Listeners hear each book's progress (percent) on the
 * main thread; a ChapterBatchDownloadOnlyEvent is posted when a book is done.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadProgressListener> listeners = new ArrayList<>();
    /** Progress (percent) of the books being downloaded. */
    private final Map<Integer, Integer> progresses = new HashMap<>();
    /** The running download of each book, so that a restarted download is told from an older one. */
    private final Map<Integer, Object> downloadTokens = new HashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public synchronized void addProgressListener(DownloadProgressListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeProgressListener(DownloadProgressListener listener) {
        listeners.remove(listener);
    }

    /** True while the book is being downloaded. */
    public synchronized boolean isInDownloadList(int bookId) {
        return progresses.containsKey(bookId);
    }

    /** The download progress (percent) of the book, 0 when it is not being downloaded. */
    public synchronized int getDownloadProgress(int bookId) {
        Integer progress = progresses.get(bookId);
        return progress == null ? 0 : progress;
    }

    /**
     * Downloads the book's chapters (the list is fetched first when none is stored); showToast
     * tells the user it was added to the downloads. A book already being downloaded is left alone.
     * tag names the caller in logs.
     */
    public void startDownload(final int bookId, String tag, boolean showToast) {
        final Object token = new Object();
        synchronized (this) {
            if (progresses.containsKey(bookId)) {
                return;
            }
            progresses.put(bookId, 0);
            downloadTokens.put(bookId, token);
        }
        if (showToast) {
            ToastUtil.showToast(R.string.has_join_download_list);
        }
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                ChapterDao dao = ChapterDao.getInstance(bookId);
                if (dao.queryChapterList().isEmpty()) {
                    ChapterCache.getInstance().downloadChapterList(bookId, true);
                }
                List<BookChapterModel> chapters = dao.queryChapterList();
                for (int i = 0; i < chapters.size(); i++) {
                    if (!isCurrentDownload(bookId, token)) {
                        return;
                    }
                    int chapterId = chapters.get(i).id;
                    if (ReaderCacheManager.getInstance().get(bookId, chapterId) == null) {
                        BookReadRespBean chapter = BookService.getInstance().getChapter(bookId, chapterId);
                        if (chapter.getCode() == 0 && chapter.hasData()) {
                            ReaderCacheManager.getInstance().put(bookId, chapterId, chapter.getData().getContent());
                        }
                    }
                    notifyProgress(bookId, (i + 1) * 100 / chapters.size());
                }
                synchronized (DownloadManager.this) {
                    if (downloadTokens.get(bookId) != token) {
                        return;
                    }
                    progresses.remove(bookId);
                    downloadTokens.remove(bookId);
                }
                EventBus.getDefault().post(new ChapterBatchDownloadOnlyEvent(bookId));
            }
        });
    }

    private synchronized boolean isCurrentDownload(int bookId, Object token) {
        return downloadTokens.get(bookId) == token;
    }

    private void notifyProgress(final int bookId, final int progress) {
        synchronized (this) {
            if (!progresses.containsKey(bookId)) {
                return;
            }
            progresses.put(bookId, progress);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadProgressListener> copy;
                synchronized (DownloadManager.this) {
                    copy = new ArrayList<>(listeners);
                }
                for (DownloadProgressListener listener : copy) {
                    listener.onProgressChanged(bookId, progress);
                }
            }
        });
    }

    /**
     * Downloads the chosen chapters of the book (bought or free) into the reader's cache, in the
     * background. Posts a BookReadRespBean for each chapter, then a ChapterBatchDownloadEvent
     * (code 0 all done, -1 some failed), all tagged with tag. source says where the download was
     * asked from (1 the download page), for the log.
     */
    public void enqueue(final int bookId, final List<Integer> chapterIds, final String tag, final int source) {
        android.util.Log.d("DownloadManager", "enqueue book " + bookId + ": " + chapterIds.size()
                + " chapters, source " + source);
        final List<Integer> ids = new ArrayList<>(chapterIds);
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                for (Integer chapterId : ids) {
                    BookReadRespBean chapter = BookService.getInstance().getChapter(bookId, chapterId);
                    chapter.setTag(tag);
                    if (chapter.getCode() == 0 && chapter.hasData()) {
                        ReaderCacheManager.getInstance().put(bookId, chapterId, chapter.getData().getContent());
                    } else {
                        code = -1;
                    }
                    EventBus.getDefault().post(chapter);
                }
                EventBus.getDefault().post(new com.zennora.reader.event.ChapterBatchDownloadEvent(tag, bookId, code));
            }
        });
    }


    /**
     * Posts the book's download state as a DownloadOnlyInfoEvent: whether some chapters' text is
     * stored and how many are not.
     */
    public void requestDownloadInfo(final int bookId) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                List<BookChapterModel> chapters = ChapterDao.getInstance(bookId).queryChapterList();
                int stored = 0;
                for (BookChapterModel chapter : chapters) {
                    if (ReaderCacheManager.getInstance().get(bookId, chapter.id) != null) {
                        stored++;
                    }
                }
                EventBus.getDefault().post(new com.zennora.reader.event.DownloadOnlyInfoEvent(bookId,
                        stored > 0 ? 1 : 0, chapters.size() - stored));
            }
        });
    }

    /** Stops the book's download after the chapter being fetched; its progress is dropped. */
    public synchronized void cancelDownload(int bookId) {
        progresses.remove(bookId);
        downloadTokens.remove(bookId);
    }
}
