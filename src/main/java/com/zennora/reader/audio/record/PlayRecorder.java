package com.zennora.reader.audio.record;

import com.zennora.reader.mvp.presenter.BookCachePresenter;

/**
 * Keeps the listening record of the playing book for the reading history: the chapter being
 * listened to, written to the book's read status (the chapter listened to) when it changes and
 * when the record is closed.
 */
public class PlayRecorder {
    private int bookId = -1;
    private int chapterId = -1;

    /** Opens the record of a book at the chapter whose playback starts. */
    public synchronized void startRecord(int bookId, int chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    /**
     * The player moved to another book or chapter (-1 for none). With saveChapter, a real chapter
     * is written to the book's read status as the one listened to.
     */
    public synchronized void updateCurrent(int bookId, int chapterId, boolean saveChapter) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        if (saveChapter && bookId > 0 && chapterId > 0) {
            BookCachePresenter.getInstance().saveListenChapter(bookId, chapterId);
        }
    }

    /**
     * The chapter played on for playedMillis; a report for another chapter of the book moves the
     * record to it.
     */
    public synchronized void updateProgress(int bookId, int chapterId, long playedMillis) {
        if (bookId == this.bookId && chapterId != this.chapterId && playedMillis > 0) {
            updateCurrent(bookId, chapterId, true);
        }
    }

    /** Closes the record of the book, writing its chapter to the read status. */
    public synchronized void clearRecord(int bookId) {
        if (bookId != this.bookId) {
            return;
        }
        if (chapterId > 0) {
            BookCachePresenter.getInstance().saveListenChapter(bookId, chapterId);
        }
        this.bookId = -1;
        this.chapterId = -1;
    }
}
