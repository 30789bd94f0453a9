package com.lantern.auth.openapi;

/**
 * Stand-in for the sign-in SDK's login answer: the auth code the app's server signs the user in
 * with, or the message why there is none.
 */
public class LoginResult {
    public String mAuthCode;
    public String mMsg;
}
