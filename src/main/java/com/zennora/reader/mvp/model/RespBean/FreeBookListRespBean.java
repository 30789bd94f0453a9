package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookIndexModel;

/**
 * A page of a free-books list (tab key): the block with its books.
 */
public class FreeBookListRespBean extends BaseRespBean<FreeBookListRespBean.DataBean> {

    public static class DataBean {
        private BookIndexModel items;

        public BookIndexModel getItems() {
            return items;
        }
    }
}
