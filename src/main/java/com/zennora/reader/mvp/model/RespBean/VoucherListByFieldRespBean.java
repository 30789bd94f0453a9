package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.CouponBean;

import java.util.List;

/**
 * Server answer of the user's vouchers usable for one kind of purchase (field, e.g. 2 for buying
 * a whole book) of a book.
 */
public class VoucherListByFieldRespBean extends BaseRespBean<VoucherListByFieldRespBean.DataBean> {

    public static class DataBean {
        private List<CouponBean> items;

        public List<CouponBean> getItems() {
            return items;
        }
    }
}
