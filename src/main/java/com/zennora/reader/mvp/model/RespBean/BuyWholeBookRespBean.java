package com.zennora.reader.mvp.model.RespBean;

/**
 * The server's answer to buying a whole book: the book bought and the voucher used for it.
 */
public class BuyWholeBookRespBean extends BaseRespBean<BuyWholeBookRespBean.DataBean> {

    public static class DataBean {
        private int book_id;
        /** The user's voucher the purchase used, empty for none. */
        private String user_voucher_id;

        public int getBook_id() {
            return book_id;
        }

        public String getUser_voucher_id() {
            return user_voucher_id;
        }
    }
}
