/*
 * Wraps the contact payload in BaseRespBean; getData yields a DataBean whose four strings (web
 * site, service text, service page and email) have no setters and stay null when absent.
 */
package com.zennora.reader.mvp.model.RespBean;

/**
 * The app's contact details: web site, customer-service text and the customer-service page.
 */
public class AboutRespBean extends BaseRespBean<AboutRespBean.DataBean> {

    public static class DataBean {
        private String website;
        private String service;
        private String service_h5;
        private String email;

        public String getEmail() {
            return email;
        }

        public String getWebsite() {
            return website;
        }

        public String getService() {
            return service;
        }

        public String getService_h5() {
            return service_h5;
        }
    }
}
