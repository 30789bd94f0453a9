package com.zennora.reader.mvp.model.RespBean;

/**
 * The answer to the update check: the newer version's download url (empty when the app is up to
 * date), its release notes and the file's md5.
 */
public class VersionRespBean extends BaseRespBean<VersionRespBean.DataBean> {

    public static class DataBean {
        private String url;
        private String info;
        private String md5;

        public String getUrl() {
            return url;
        }

        public String getInfo() {
            return info;
        }

        public String getMd5() {
            return md5;
        }
    }
}
