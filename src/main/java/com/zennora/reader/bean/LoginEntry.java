package com.zennora.reader.bean;

import android.app.Activity;

import com.lantern.auth.openapi.OAuthApi;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * A sign-in with the WiFi master account, started from a page (its page code goes with the
 * statistics). Progress is posted as LoginEvents: status 0 when it starts, 1 when it ends.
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
     * Starts the sign-in through the WiFi master app. Without that app installed it ends at once
     * with code -1 and a toast saying why.
     */
    public void wifiLogin(Activity activity) {
        EventBus.getDefault().post(new LoginEvent(0, 0));
        if (!OAuthApi.isWkAppInstalled()) {
            ToastUtil.show("请先安装WiFi万能钥匙后再登录");
            EventBus.getDefault().post(new LoginEvent(1, -1));
        }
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
