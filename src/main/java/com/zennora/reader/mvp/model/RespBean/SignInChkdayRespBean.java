package com.zennora.reader.mvp.model.RespBean;

/**
 * Whether today is signed (is_signin 1).
 */
public class SignInChkdayRespBean extends BaseRespBean<SignInChkdayRespBean.DataBean> {

    public static class DataBean {
        private int is_signin;
        /** How many days in a row the user signed in. */
        private int continue_signin_days;

        public int getContinue_signin_days() {
            return continue_signin_days;
        }

        public int getIs_signin() {
            return is_signin;
        }

        public void setIs_signin(int is_signin) {
            this.is_signin = is_signin;
        }
    }
}
