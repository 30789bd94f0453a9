package com.lantern.auth.openapi;

/**
 * Stand-in for the sign-in SDK's text-message request: the phone number to send a code to.
 */
public class SMSInfo {
    public String countryCode;
    public String phoneNum;
    public String scope;
}
