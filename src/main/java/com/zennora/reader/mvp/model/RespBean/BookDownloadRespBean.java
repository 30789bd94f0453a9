package com.zennora.reader.mvp.model.RespBean;

/**
 * The answer to downloading a book's chapters: which book.
 */
public class BookDownloadRespBean extends BaseRespBean<BookDownloadRespBean.DataBean> {

    public static class DataBean {
        private int book_id;

        public int getBookId() {
            return book_id;
        }
    }
}
