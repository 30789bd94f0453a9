package com.zennora.reader.event;

import com.zennora.reader.bean.NodeDataWraper;

import java.util.List;

/**
 * Books recommended to fill a new shelf: the app's own (local) or the server's (remote, a page of
 * them, refresh when it is the first page); code 0 when they loaded, -3 without a network.
 */
public class PreloadBooksLoadedEvent {
    private final int code;
    private final boolean remote;
    private final boolean refresh;
    private List<NodeDataWraper> preloadBooks;

    public PreloadBooksLoadedEvent(int code, boolean remote, boolean refresh, List<NodeDataWraper> preloadBooks) {
        this.code = code;
        this.remote = remote;
        this.refresh = refresh;
        this.preloadBooks = preloadBooks;
    }

    public int getCode() {
        return code;
    }

    public boolean isRemotePreloadBooks() {
        return remote;
    }

    public boolean isLocalPreloadBooks() {
        return !remote;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public boolean isPreloadBooksEmpty() {
        return preloadBooks == null || preloadBooks.isEmpty();
    }

    public List<NodeDataWraper> getPreloadBooks() {
        return preloadBooks;
    }

    public void setPreloadBooks(List<NodeDataWraper> preloadBooks) {
        this.preloadBooks = preloadBooks;
    }
}
