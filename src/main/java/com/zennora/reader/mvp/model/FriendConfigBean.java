package com.zennora.reader.mvp.model;

/**
 * Invite friend config.
 */
public class FriendConfigBean {
}
