package com.lantern.auth.onekey.prelogin;

/**
 * Stand-in for the carrier sign-in SDK's pre-login answer: the carrier's login type (1 China
 * Mobile, 4 China Unicom) and the phone's number with its middle digits masked.
 */
public class PreLoginResult {
    public int mLoginType;
    public String mMaskPhone;
}
