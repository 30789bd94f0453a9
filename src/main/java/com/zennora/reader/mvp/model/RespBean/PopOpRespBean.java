package com.zennora.reader.mvp.model.RespBean;

/**
 * The operations popup (a promotion picture with a link) the server has for a page.
 */
public class PopOpRespBean extends BaseRespBean<PopOpRespBean.DataBean> {

    public static class DataBean {
        /** The page the popup is for; set by the sender from the request. */
        public String pageCode;
        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
