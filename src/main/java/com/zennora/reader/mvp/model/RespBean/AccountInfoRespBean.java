package com.zennora.reader.mvp.model.RespBean;

/**
 * Server answer of the account info request: whether the account changed (was replaced or
 * merged on the server) and the message and service chat page to tell the user about it.
 */
public class AccountInfoRespBean extends BaseRespBean<AccountInfoRespBean.DataBean> {

    public static class DataBean {
        /** 1 when the account changed. */
        private int account_change;
        private String account_change_msg;
        private String chat_url;
        /** Set by the app once a page told the user about the change, so it is told once. */
        private transient boolean accountChangeHandled;

        public int getAccount_change() {
            return account_change;
        }

        public String getAccount_change_msg() {
            return account_change_msg;
        }

        public String getChat_url() {
            return chat_url;
        }

        public boolean isAccountChangeHandled() {
            return accountChangeHandled;
        }

        public void setAccountChangeHandled(boolean accountChangeHandled) {
            this.accountChangeHandled = accountChangeHandled;
        }
    }
}
