package com.zennora.reader.mvp.model.RespBean;

/** The user's reading time, shown in the shelf's header. */
public class ReadDurationResp extends BaseRespBean<ReadDurationResp.DataBean> {

    public static class DataBean {
    }
}
