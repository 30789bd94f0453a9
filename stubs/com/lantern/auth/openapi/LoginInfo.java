package com.lantern.auth.openapi;

/**
 * Stand-in for the sign-in SDK's phone login request: the number and the code it was sent.
 */
public class LoginInfo extends SMSInfo {
    public String smsCode;
}
