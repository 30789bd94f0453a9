package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;

import java.util.List;

/**
 * A page of the books of one book list, and whether the user collected the list.
 */
public class BookListDetailRespBean extends BaseRespBean<BookListDetailRespBean.DataBean> {

    public static class DataBean {
        private List<BookInfoBean> books;
        /** 1 when the user collected the list. */
        private int is_collect;

        public List<BookInfoBean> getBooks() {
            return books;
        }

        public int getIs_collect() {
            return is_collect;
        }
    }
}
