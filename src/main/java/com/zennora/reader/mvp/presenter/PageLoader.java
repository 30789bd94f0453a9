package com.zennora.reader.mvp.presenter;

/**
 * The page loader of a reading page; the page detaches its listener when it closes, so nothing
 * is told to a closed page.
 */
public class PageLoader {
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Told when a chapter's pages are ready. */
    public interface Listener {
        void onPagesLoaded(int chapterId);
    }
}
