package com.zennora.reader.op;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.network.service.BookStoreService;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the server for a page's operations popup in the background and, when there is one, posts
 * its PopOpRespBean.DataBean (with the page code) on EventBus for the page to show.
 */
public final class OpDataHelper {

    private OpDataHelper() {
    }

    public static void refreshOpData(final String pageCode) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                PopOpRespBean resp = BookStoreService.getInstance().getPopOp(pageCode);
                if (resp.getCode() == 0 && resp.hasData()) {
                    PopOpRespBean.DataBean data = resp.getData();
                    data.pageCode = pageCode;
                    EventBus.getDefault().post(data);
                }
            }
        });
    }
}
