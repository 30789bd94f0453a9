package com.zennora.reader.mvp.model;

import com.zennora.reader.mvp.model.RespBean.ShareInfoBean;

import java.util.List;

/**
 * A book's page settings sent with its detail: whether sharing is shown (1) and the ways to share.
 */
public class ReadConfigBean {
    public int is_share_show;
    public List<ShareInfoBean> share_conf;

    /** The server's settings of the ad close dialog; none are read yet. */
    public static class PageCloseAdConfModel {
    }
}
