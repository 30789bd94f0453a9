package com.zennora.reader.mvp.presenter;

import org.greenrobot.eventbus.EventBus;

/** What the ad managers share: telling the pages what happened. */
public class BaseAdManager {
    protected void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
