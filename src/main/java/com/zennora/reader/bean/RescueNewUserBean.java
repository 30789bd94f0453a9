package com.zennora.reader.bean;

/**
 * Rescue of new users.
 */
public class RescueNewUserBean {
}
