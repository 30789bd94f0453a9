package com.zennora.reader.mvp.model.RespBean;

/**
 * A way to share a book offered by the server: id 1 WeChat friends, 2 WeChat moments, 3 copy the
 * link; status 1 when offered; the title, description and link shared.
 */
public class ShareInfoBean {
    private int id;
    private int status;
    private String name;
    private String share_title;
    private String share_des;
    private String share_url;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_des() {
        return share_des;
    }

    public String getShare_url() {
        return share_url;
    }
}
