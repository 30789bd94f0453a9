package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;

import java.util.List;

/**
 * One page of the books recommended at the end of a book. type 2 is an endless feed (more pages
 * follow); any other type is a single page.
 */
public class RecommendBookRespBean extends BaseRespBean<RecommendBookRespBean.DataBean> {

    public static class DataBean {
        private int type;
        private List<BookInfoBean> items;

        public int getType() {
            return type;
        }

        public List<BookInfoBean> getItems() {
            return items;
        }
    }
}
