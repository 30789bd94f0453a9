package com.zennora.reader.mvp.presenter;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.MessageRespBean;
import com.zennora.reader.network.service.UserCenterService;

import org.greenrobot.eventbus.EventBus;

/**
 * Loads the user's messages in the background and posts the MessageRespBean on EventBus.
 */
public class BookReportWindow {
    private static final BookReportWindow instance = new BookReportWindow();

    public static BookReportWindow getInstance() {
        return instance;
    }

    /** The messages from offset on, at most limit of them; type 1 is the message center's list. */
    public void loadMessages(final int offset, final int limit, final int type) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(UserCenterService.getInstance().getMessages(offset, limit, type));
            }
        });
    }
}
