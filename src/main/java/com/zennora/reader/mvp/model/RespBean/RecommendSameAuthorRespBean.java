/*
 * Wraps the author's other books as BookInfoBean entries; getItems returns the stored list, which
 * is null until it is filled.
 */
package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;

import java.util.List;

/**
 * The other books of a book's author.
 */
public class RecommendSameAuthorRespBean extends BaseRespBean<RecommendSameAuthorRespBean.DataBean> {

    public static class DataBean {
        private List<BookInfoBean> items;

        public List<BookInfoBean> getItems() {
            return items;
        }
    }
}
