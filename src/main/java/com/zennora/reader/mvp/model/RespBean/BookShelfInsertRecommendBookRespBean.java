package com.zennora.reader.mvp.model.RespBean;

/** Books recommended for insertion among the shelf books. */
public class BookShelfInsertRecommendBookRespBean extends BaseRespBean<BookShelfInsertRecommendBookRespBean.DataBean> {

    public static class DataBean {
        private int book_id;
        private int cate1_id;
        private java.util.List<com.zennora.reader.mvp.model.BookInfoBean> items;

        public int getCate1_id() {
            return cate1_id;
        }

        /** The books recommended, in order. */
        public java.util.List<com.zennora.reader.mvp.model.BookInfoBean> getItems() {
            return items;
        }

        /** The shelf book the recommendation was made for. */
        public int getBook_id() {
            return book_id;
        }
    }
}
