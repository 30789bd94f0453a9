package com.zennora.reader.mvp.model.RespBean;

/** Books recommended for insertion among the shelf books. */
public class BookShelfInsertRecommendBookRespBean extends BaseRespBean<BookShelfInsertRecommendBookRespBean.DataBean> {

    public static class DataBean {
    }
}
