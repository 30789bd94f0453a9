package com.zennora.reader.util;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.json.AccountJsonConverter;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;

/**
 * Reads the current authorization: the account the server gave this device and when it was
 * given. Both are kept in ReaderPrefs' main file, the account as JSON under key_auth_info and
 * the time in milliseconds under key_auth_time.
 */
public class AuthUtil {

    /**
     * Never null: without a stored account an empty DataBean, whose id is null, is returned.
     */
    public static AuthRespBean.DataBean getAuthInfo() {
        String content = (String) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "key_auth_info", "");
        AuthRespBean.DataBean info = new AccountJsonConverter().fromJson(content, AuthRespBean.DataBean.class);
        return info == null ? new AuthRespBean.DataBean() : info;
    }

    /**
     * When the current authorization was given, in milliseconds; 0 when there has been none.
     */
    public static long getAuthTime() {
        return (Long) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), "key_auth_time", 0L);
    }
}
