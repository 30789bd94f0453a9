package com.zennora.reader.bean;

/**
 * A sign-in started from a page (its page code goes with the statistics and the sign-in pages).
 * Its end is posted as a LoginEvent of status 1.
 */
public class LoginEntry {
    private final String pageCode;

    private LoginEntry(Builder builder) {
        this.pageCode = builder.pageCode;
    }

    public String getPageCode() {
        return pageCode;
    }

    /**
     * Starts the sign-in: the loading page chooses the way (carrier, WiFi master app or phone
     * number) and opens its page.
     */
    public void wifiLogin(android.content.Context context) {
        LoginParams params = new LoginParams();
        params.mPageCode = pageCode;
        com.zennora.reader.activity.login.LoginLoadingActivity.startWithParams(context, false, true, params);
    }

    /** Where a sign-in was started from, handed from one sign-in page to the next. */
    public static class LoginParams implements java.io.Serializable {
        /** The page code of the page that started the sign-in. */
        public String mPageCode;
        /** What the sign-in was started for. */
        public int fromType;
    }

    /** Builds a LoginEntry. */
    public static class Builder {
        private String pageCode;

        public Builder pageCode(String pageCode) {
            this.pageCode = pageCode;
            return this;
        }

        public LoginEntry build() {
            return new LoginEntry(this);
        }
    }
}
