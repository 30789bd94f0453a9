package com.zennora.reader.mvp.model.RespBean;

/**
 * Server answer of a fast-pay status check: status 1 when fast pay is now on for the pay way.
 */
public class FastPayCheckRespBean extends BaseRespBean<FastPayCheckRespBean.DataBean> {

    public static class DataBean {
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
