package com.zennora.reader.mvp.model.RespBean;

/**
 * Server answer to the device/account authorization: the account it was given.
 */
public class AuthRespBean extends BaseRespBean<AuthRespBean.DataBean> {

    public static class DataBean {
        /**
         * The account id; empty before an account has been given.
         */
        public String id;

        /**
         * The token the device sends as X-Token from now on.
         */
        public String token;

        /**
         * The device id the server gave this install, in base-32 digits.
         */
        public String device_id;

        /**
         * The user signed in on this device.
         */
        public com.zennora.reader.config.User.UserAccount user;

        /**
         * The back-up ad setting handed out with the authorization; ReaderPrefs keeps it as JSON.
         */
        public static class AdBackUp {
        }
    }
}
