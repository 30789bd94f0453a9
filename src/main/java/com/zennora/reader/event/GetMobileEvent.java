package com.zennora.reader.event;

import android.text.TextUtils;

/**
 * The WiFi master app's answer about the user's profile: code 1 when it knows the user, with the
 * masked phone number, nickname and avatar it holds.
 */
public class GetMobileEvent {
    private int code;
    private String msg;
    private String mobile;
    private String nickname;
    private String avatar;

    /** True when a phone number came with the answer. */
    public boolean hasValid() {
        return !TextUtils.isEmpty(mobile);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        return "GetMobileEvent{code=" + code + ", msg=" + msg + ", mobile=" + mobile + ", nickname=" + nickname + "}";
    }
}
