package com.zennora.reader.util;

import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.item.BookStoreItem;
import com.zennora.reader.mvp.model.RespBean.VipBookListRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rows of the VIP feed (BookStoreAdapter2) as BookStorePresenter does the book store's:
 * a banner section is one row (1); any other section its title (999), its rows of the section's
 * view type and a "change" button (998) when it has one.
 */
public class SectionItemBuilder {
    public static List<BookStoreItem> buildFeedItems(List<VipBookListRespBean.DataBean> sections) {
        List<BookStoreItem> items = new ArrayList<>();
        for (VipBookListRespBean.DataBean section : sections) {
            if (section.getView_type() == 1) {
                section.setItemViewType(1);
                items.add(section);
                continue;
            }
            List<VipBookListRespBean.ListBean> list = section.getList();
            if (list == null || list.isEmpty()) {
                continue;
            }
            for (VipBookListRespBean.ListBean bean : list) {
                bean.setItemViewType(section.getView_type());
            }
            items.add(new NodeDataWraper(999, section));
            int count = section.getCount() > 0 ? Math.min(section.getCount(), list.size()) : list.size();
            List<BookStoreItem> rows = buildSectionItems(section.getSectionKey(), list, count);
            section.setSubList(rows);
            items.addAll(rows);
            if (section.getHas_refresh_btn() == 1) {
                items.add(new NodeDataWraper(998, section));
            }
        }
        return items;
    }

    /** A section's first count entries, numbered from 0. */
    public static List<BookStoreItem> buildSectionItems(String sectionKey, List<VipBookListRespBean.ListBean> list, int count) {
        List<BookStoreItem> rows = new ArrayList<>();
        for (int i = 0; i < count && i < list.size(); i++) {
            VipBookListRespBean.ListBean bean = list.get(i);
            bean.setSectionKey(sectionKey);
            bean.setPosition(i);
            rows.add(bean);
        }
        return rows;
    }
}
