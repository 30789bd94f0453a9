package com.zennora.reader.mvp.presenter;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.item.BookStoreItem;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.network.service.BookStoreService;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the book store feed (NewBookStoreListRespBean) and turns its sections into the rows
 * BookStoreAdapter shows: a banner section (view type 1) is one row; any other section is its
 * title (999), its first count entries as rows of the section's view type, and a "change" button
 * (998) when it has one.
 */
public class BookStorePresenter {
    private static final BookStorePresenter INSTANCE = new BookStorePresenter();

    public static BookStorePresenter getInstance() {
        return INSTANCE;
    }

    /** limit sections of the channel's feed from offset on; posts the NewBookStoreListRespBean with tag. */
    public void loadFeed(final String tag, final String channelKey, final int offset, final int limit) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                NewBookStoreListRespBean resp = BookStoreService.getInstance().getFeedPage(channelKey, offset, limit);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** The same for the VIP list page's tabs; posts the VipBookListRespBean with tag. */
    public void loadVipFeed(final String tag, final String channelKey, final int offset, final int limit) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.VipBookListRespBean resp = BookStoreService.getInstance()
                        .getVipFeedPage(channelKey, offset, limit);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    public List<BookStoreItem> toItems(List<NewBookStoreListRespBean.DataBean> sections) {
        List<BookStoreItem> items = new ArrayList<>();
        for (NewBookStoreListRespBean.DataBean section : sections) {
            if (section.getView_type() == 1) {
                section.setItemViewType(1);
                items.add(section);
                continue;
            }
            List<NewBookStoreListRespBean.ListBean> list = section.getList();
            if (list == null || list.isEmpty()) {
                continue;
            }
            items.add(new NodeDataWraper(999, section));
            int count = section.getCount() > 0 ? Math.min(section.getCount(), list.size()) : list.size();
            List<BookStoreItem> rows = buildItems(section.getView_type(), section.getSectionKey(), list, count);
            section.setSubList(rows);
            items.addAll(rows);
            if (section.getHas_refresh_btn() == 1) {
                items.add(new NodeDataWraper(998, section));
            }
        }
        return items;
    }

    /** The first count entries of list as rows of viewType in the section sectionKey, numbered from 0. */
    public List<BookStoreItem> buildItems(int viewType, String sectionKey, List<NewBookStoreListRespBean.ListBean> list, int count) {
        List<BookStoreItem> rows = new ArrayList<>();
        for (int i = 0; i < count && i < list.size(); i++) {
            NewBookStoreListRespBean.ListBean bean = list.get(i);
            bean.setItemViewType(viewType);
            bean.setSectionKey(sectionKey);
            bean.setPosition(i);
            rows.add(bean);
        }
        return rows;
    }
}
