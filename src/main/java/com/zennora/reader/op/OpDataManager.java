package com.zennora.reader.op;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.network.service.BookStoreService;

import org.greenrobot.eventbus.EventBus;

/**
 * Fetches the operations pop-ups set up for a page code; the page's pop-up data is posted on
 * EventBus (PopOpRespBean.DataBean, carrying its page code).
 */
public class OpDataManager {

    /** Asks the server again for the page code's pop-ups. */
    public static void refresh(final String pageCode) {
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
