package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * Server answer of buying chosen chapters of a book: the ids of the chapters the user now owns
 * among those asked for, ready to download.
 */
public class BuyBookRespBean extends BaseRespBean<BuyBookRespBean.DataBean> {

    public static class DataBean {
        private List<Integer> chapter_ids;

        public List<Integer> getChapter_ids() {
            return chapter_ids;
        }
    }
}
