package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookListBean;

import java.util.List;

/**
 * A page of book lists: of the book-list square or of the user's collected lists, as type says
 * (set by the sender, since both pages take this answer).
 */
public class BookListSquareRespBean extends BaseRespBean<BookListSquareRespBean.DataBean> {
    public static final int BOOK_LIST_SQUARE_DATA_TYPE = 1;
    public static final int BOOK_LIST_COLLECT_DATA_TYPE = 2;

    /** BOOK_LIST_SQUARE_DATA_TYPE or BOOK_LIST_COLLECT_DATA_TYPE. */
    public transient int type;

    public static class DataBean {
        private List<BookListBean> list;

        public List<BookListBean> getList() {
            return list;
        }
    }
}
