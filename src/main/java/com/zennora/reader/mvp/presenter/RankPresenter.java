package com.zennora.reader.mvp.presenter;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.RankChannelRespBean;
import com.zennora.reader.network.service.BookStoreService;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends the rank page's requests in the background and posts the answers on EventBus: the
 * channels (RankChannelRespBean), then, when the server has them, the periods
 * (RankChannelRespBean.RankBean).
 */
public class RankPresenter {
    private static final RankPresenter instance = new RankPresenter();

    private RankPresenter() {
    }

    public static RankPresenter getInstance() {
        return instance;
    }

    /** The channels and periods of the rank page of this type (0 the rank page, 2 its v2). */
    public void requestChannels(final int type) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(BookStoreService.getInstance().getRankChannels(type));
                BaseRespBean<RankChannelRespBean.RankBean> periods = BookStoreService.getInstance().getRankPeriods(type);
                if (periods.getCode() == 0 && periods.hasData()) {
                    EventBus.getDefault().post(periods.getData());
                }
            }
        });
    }
}
