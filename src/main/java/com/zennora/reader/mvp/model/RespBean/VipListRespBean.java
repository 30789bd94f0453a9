package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.VipInfoBean;

/**
 * Server answer of the VIP info request: the user's VIP state (the answer also lists the
 * memberships on sale, under "vipitems").
 */
public class VipListRespBean extends BaseRespBean<VipListRespBean.DataBean> {

    public static class DataBean {
        private VipInfoBean vip_info;

        public VipInfoBean getVip_info() {
            return vip_info;
        }
    }
}
