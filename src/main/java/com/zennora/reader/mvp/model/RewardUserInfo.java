package com.zennora.reader.mvp.model;

/**
 * A user on a book's reward ranking: name and avatar.
 */
public class RewardUserInfo {
    private String nickname;
    private String avatar;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
