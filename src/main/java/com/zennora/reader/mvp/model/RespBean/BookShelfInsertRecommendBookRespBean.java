package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;

import java.util.List;

/** Books recommended for insertion among the shelf books. */
public class BookShelfInsertRecommendBookRespBean extends BaseRespBean<BookShelfInsertRecommendBookRespBean.DataBean> {

    /** The books recommended after a shelf book (book_id), with the category they come from. */
    public static class DataBean {
        private int book_id;
        private List<BookInfoBean> items;
        private int cate1_id;
        private String cate1_name;
        private int cate2_id;
        private int type;

        public int getBook_id() {
            return book_id;
        }

        public List<BookInfoBean> getItems() {
            return items;
        }

        public int getCate1_id() {
            return cate1_id;
        }

        public String getCate1_name() {
            return cate1_name;
        }

        public int getCate2_id() {
            return cate2_id;
        }

        public int getType() {
            return type;
        }
    }
}
