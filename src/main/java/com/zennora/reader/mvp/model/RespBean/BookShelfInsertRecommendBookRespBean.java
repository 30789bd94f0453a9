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

        private String cate1_name;
        private int cate2_id;
        private int type;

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
