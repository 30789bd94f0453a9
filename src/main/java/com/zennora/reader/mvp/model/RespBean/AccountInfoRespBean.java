package com.zennora.reader.mvp.model.RespBean;

/**
 * Server answer of the account info request: the user, whether the account changed (was replaced
 * or merged on the server) and the message and service chat page to tell the user about it, and
 * what the account tab offers.
 */
public class AccountInfoRespBean extends BaseRespBean<AccountInfoRespBean.DataBean> {

    public static class DataBean extends com.zennora.reader.config.User.UserAccount {
        /** 1 when the account tab offers the sex choice. */
        private int set_sex_show;
        private String benefit_center_text;
        /** The user's unread messages. */
        private int message_count;

        public int getSet_sex_show() {
            return set_sex_show;
        }

        public String getBenefit_center_text() {
            return benefit_center_text;
        }

        public int getMessage_count() {
            return message_count;
        }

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
