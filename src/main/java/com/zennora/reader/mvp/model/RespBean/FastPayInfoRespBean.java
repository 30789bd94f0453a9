package com.zennora.reader.mvp.model.RespBean;

/**
 * Server answer of a fast-pay signing request: for WeChat, the signing order the WeChat business
 * view opens.
 */
public class FastPayInfoRespBean extends BaseRespBean<FastPayInfoRespBean.DataBean> {

    public static class DataBean {
        private WechatInfo wechat_info;
        private WechatInfo alipay_info;
        private WechatInfo wifi_info;

        public WechatInfo getAlipay_info() {
            return alipay_info;
        }

        public WechatInfo getWifi_info() {
            return wifi_info;
        }

        public WechatInfo getWechat_info() {
            return wechat_info;
        }
    }

    /** A pay way's signing order (WeChat, Alipay, WiFi): its id and the query the signing page is opened with. */
    public static class WechatInfo {
        private String order_id;
        private String business_type;
        private String query;
        private int type;
        private int status;

        /** 1: the pay way must be signed first (the order); else status is the pay way's new status. */
        public int getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getBusiness_type() {
            return business_type;
        }

        public String getQuery() {
            return query;
        }
    }
}
