package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookIndexModel;

/**
 * A page of a book-store list block (tab key): the block with its books, tagged with the request.
 */
public class BookIndexPageRespBean extends BaseRespBean<BookIndexPageRespBean.DataBean> {

    public static class DataBean {
        private BookIndexModel items;

        public BookIndexModel getItems() {
            return items;
        }
    }
}
