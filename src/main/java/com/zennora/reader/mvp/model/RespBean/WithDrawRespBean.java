package com.zennora.reader.mvp.model.RespBean;

/**
 * Server answer of a cash-out request: the cash-out order and how the money is transferred.
 */
public class WithDrawRespBean extends BaseRespBean<WithDrawRespBean.DataBean> {

    public static class DataBean {
        private String order_id;
        private int transfer_type;

        public String getOrder_id() {
            return order_id;
        }

        public int getTransfer_type() {
            return transfer_type;
        }
    }
}
