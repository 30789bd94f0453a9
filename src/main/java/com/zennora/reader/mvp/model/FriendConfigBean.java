/*
 * Read-only holder of three server texts for inviting friends: an invite action, a friend-list
 * action and a subtitle, each null when absent.
 */
package com.zennora.reader.mvp.model;

/**
 * Invite friend config.
 */
public class FriendConfigBean {
    private String invite_action;
    private String friend_list_action;
    private String sub_title;

    public String getInvite_action() {
        return invite_action;
    }

    public String getFriend_list_action() {
        return friend_list_action;
    }

    public String getSub_title() {
        return sub_title;
    }
}
