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

        /** The carrier (one-tap) sign-in setting; null when the server gives none. */
        public MobileAutoConfig mobile_auto_config;

        /**
         * The carrier sign-in setting: server_shortcut 1 offers carrier sign-in first; each
         * carrier's agreement is shown on its sign-in page.
         */
        public static class MobileAutoConfig {
            private int server_shortcut;
            private MobileAgreementModel china_mobile;
            private MobileAgreementModel china_unicom;

            public int getServer_shortcut() {
                return server_shortcut;
            }

            public MobileAgreementModel getChina_mobile() {
                return china_mobile;
            }

            public MobileAgreementModel getChina_unicom() {
                return china_unicom;
            }
        }

        /** A carrier's sign-in agreement: the lead-in, the agreement's title and its page. */
        public static class MobileAgreementModel {
            private String message;
            private String protocol;
            private String url;

            public String getMessage() {
                return message;
            }

            public String getProtocol() {
                return protocol;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * The back-up ad setting handed out with the authorization; ReaderPrefs keeps it as JSON.
         */
        public static class AdBackUp {
        }
    }
}
