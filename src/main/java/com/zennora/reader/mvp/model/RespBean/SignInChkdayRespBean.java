package com.zennora.reader.mvp.model.RespBean;

/**
 * Whether today is signed (is_signin 1).
 */
public class SignInChkdayRespBean extends BaseRespBean<SignInChkdayRespBean.DataBean> {

    public static class DataBean {
        private int is_signin;

        public int getIs_signin() {
            return is_signin;
        }

        public void setIs_signin(int is_signin) {
            this.is_signin = is_signin;
        }
    }
}
