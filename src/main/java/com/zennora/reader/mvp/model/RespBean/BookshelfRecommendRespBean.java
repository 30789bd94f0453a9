package com.zennora.reader.mvp.model.RespBean;

/** Books recommended below the shelf books. */
public class BookshelfRecommendRespBean extends BaseRespBean<BookshelfRecommendRespBean.DataBean> {

    public static class DataBean {
    }
}
