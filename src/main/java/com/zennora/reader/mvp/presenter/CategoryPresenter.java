package com.zennora.reader.mvp.presenter;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.BookCateListRespBean;
import com.zennora.reader.network.service.BookStoreService;

import org.greenrobot.eventbus.EventBus;

/**
 * Loads the category page's channels and their categories in the background and posts the
 * answer on EventBus (BookCateListRespBean), tagged so that the page that asked can recognise it.
 */
public class CategoryPresenter {
    private static final CategoryPresenter instance = new CategoryPresenter();

    private CategoryPresenter() {
    }

    public static CategoryPresenter getInstance() {
        return instance;
    }

    public void loadCategoryList(final String tag) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                BookCateListRespBean resp = BookStoreService.getInstance().getCategoryChannels();
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }
}
