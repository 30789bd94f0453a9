package com.zennora.reader.mvp.model.RespBean;

/**
 * Server answer of a fast-pay signing request: for WeChat, the signing order the WeChat business
 * view opens.
 */
public class FastPayInfoRespBean extends BaseRespBean<FastPayInfoRespBean.DataBean> {

    public static class DataBean {
        private WechatInfo wechat_info;

        public WechatInfo getWechat_info() {
            return wechat_info;
        }
    }

    /** The WeChat signing order: its id and the query the business view is opened with. */
    public static class WechatInfo {
        private String order_id;
        private String business_type;
        private String query;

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
