/*
 * Holds that answer's data in a nested DataBean, which the class passes to BaseRespBean as its
 * data type; the getters only return the stored fields.
 */
package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.ChargeActiveBean;

import java.util.List;

/** Server answer for the charge activities page: its title, subtitle and offers. */
public class ChargeActvitiesRespBean extends BaseRespBean<ChargeActvitiesRespBean.DataBean> {

    public static class DataBean {
        private String charge_title;
        private String charge_sub_title;
        /**
         * Null unless set when the answer is read; the getter returns it as is.
         */
        private List<ChargeActiveBean> items;

        public String getCharge_title() {
            return charge_title;
        }

        public String getCharge_sub_title() {
            return charge_sub_title;
        }

        public List<ChargeActiveBean> getItems() {
            return items;
        }
    }
}
