package com.zennora.reader.mvp.presenter;

/**
 * Whether a book's detail page is open (active), for the parts of the app that behave differently
 * meanwhile.
 */
public class DetailPagePresenter {
    private static final DetailPagePresenter instance = new DetailPagePresenter();

    private volatile boolean active;

    private DetailPagePresenter() {
    }

    public static DetailPagePresenter getInstance() {
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
