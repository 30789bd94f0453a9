package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;

import java.util.List;

/**
 * A page of the books recommended on the level page.
 */
public class LevelRecommendBookRespBean extends BaseRespBean<LevelRecommendBookRespBean.DataBean> {

    public static class DataBean {
        public List<BookInfoBean> books;
    }
}
