package com.zennora.reader.mvp.presenter;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.network.service.BookStoreService;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends the day's best-seller rank request in the background and posts its
 * DayRankChannelRespBean on EventBus.
 */
public class DayRankPresenter {
    private static final DayRankPresenter instance = new DayRankPresenter();

    private DayRankPresenter() {
    }

    public static DayRankPresenter getInstance() {
        return instance;
    }

    /** The channels of the day rank page. */
    public void requestChannels() {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(BookStoreService.getInstance().getDayRankChannels());
            }
        });
    }
}
