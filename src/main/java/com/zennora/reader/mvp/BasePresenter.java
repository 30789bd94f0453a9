package com.zennora.reader.mvp;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of a page's presenter: holds the page's view; one that uses EventBus takes the answers
 * posted there from its first load until the page lets it go.
 */
public abstract class BasePresenter<V> {

    protected V view;

    public BasePresenter(V view) {
        this.view = view;
    }

    protected boolean useEventBus() {
        return false;
    }

    public void loadData() {
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** The page is gone: no answer reaches it any more. */
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        view = null;
    }
}
