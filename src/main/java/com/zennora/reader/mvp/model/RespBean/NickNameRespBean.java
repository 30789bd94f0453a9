package com.zennora.reader.mvp.model.RespBean;

/**
 * The answer to a nickname change: data.result 100 when saved, another value with data.reason
 * (the text shown to the user) when refused.
 */
public class NickNameRespBean extends BaseRespBean<NickNameRespBean.DataBean> {

    public static class DataBean {
        private int result;
        private String reason;

        public int getResult() {
            return result;
        }

        public String getReason() {
            return reason;
        }
    }
}
