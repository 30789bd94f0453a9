package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookIndexModel;

/**
 * A page of a finished-books list (tab key): the block with its books.
 */
public class FinishBookListRespBean extends BaseRespBean<FinishBookListRespBean.DataBean> {

    public static class DataBean {
        private BookIndexModel items;

        public BookIndexModel getItems() {
            return items;
        }
    }
}
