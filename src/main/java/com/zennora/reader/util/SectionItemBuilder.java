package com.zennora.reader.util;

import com.zennora.reader.item.BookStoreItem;
import com.zennora.reader.mvp.model.RespBean.VipBookListRespBean;

import java.util.ArrayList;
import java.util.List;

/** Builds a section's rows of the VIP feed (BookStoreAdapter2): its first count entries, numbered from 0. */
public class SectionItemBuilder {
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
