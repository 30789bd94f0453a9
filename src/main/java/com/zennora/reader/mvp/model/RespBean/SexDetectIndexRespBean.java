package com.zennora.reader.mvp.model.RespBean;

/** The server's guess of which books the user likes; ignoreRefresh 1 keeps the pages as they are. */
public class SexDetectIndexRespBean extends BaseRespBean<SexDetectIndexRespBean.DataBean> {

    public static class DataBean {
        private int ignoreRefresh;

        public int getIgnoreRefresh() {
            return ignoreRefresh;
        }
    }
}
