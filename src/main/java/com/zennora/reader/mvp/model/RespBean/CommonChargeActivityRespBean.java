package com.zennora.reader.mvp.model.RespBean;

/**
 * Server answer of the charge page's activity: the offer shown when the user leaves without
 * paying.
 */
public class CommonChargeActivityRespBean extends BaseRespBean<CommonChargeActivityRespBean.DataBean> {

    public static class DataBean {
        public CancelCharge cancel_charge;

        /** The offer made to a user leaving the charge page. */
        public static class CancelCharge {
            public String title;
            public String desc;
            public String button_text;
        }
    }
}
