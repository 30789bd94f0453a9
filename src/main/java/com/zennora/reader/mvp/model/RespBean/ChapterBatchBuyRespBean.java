package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * Server answer of a batch chapter purchase: the chapters bought and the voucher used.
 */
public class ChapterBatchBuyRespBean extends BaseRespBean<ChapterBatchBuyRespBean.DataBean> {

    public static class DataBean {
        private List<Integer> chapter_ids;
        private String user_voucher_id;

        public List<Integer> getChapter_ids() {
            return chapter_ids;
        }

        public String getUser_voucher_id() {
            return user_voucher_id;
        }
    }
}
