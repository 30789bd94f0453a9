package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;

import java.util.List;

/**
 * One page of books answering a book-list query (a category's books).
 */
public class BookListRespBean extends BaseRespBean<BookListRespBean.DataBean> {

    public static class DataBean {
        private List<BookInfoBean> items;

        private String query;

        public List<BookInfoBean> getItems() {
            return items;
        }

        /** The words searched for, space-separated (a search's answer). */
        public String getQuery() {
            return query;
        }
    }
}
