/*
 * Wraps the reading history page's recommended books in the shared response base; DataBean holds
 * just that one list, which stays null when nothing fills it.
 */
package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookHistoryTjBean;

import java.util.List;

/**
 * The books recommended on the reading history page.
 */
public class BookHistoryTjRespBean extends BaseRespBean<BookHistoryTjRespBean.DataBean> {

    public static class DataBean {
        private List<BookHistoryTjBean> tjbookhistory;

        public List<BookHistoryTjBean> getTjbookhistory() {
            return tjbookhistory;
        }
    }
}
