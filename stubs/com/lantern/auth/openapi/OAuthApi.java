package com.lantern.auth.openapi;

/**
 * Stand-in for the WiFi master sign-in and pay SDK's entry point. There is no WiFi master app
 * behind it, so it answers that the app is not installed.
 */
public class OAuthApi {

    public static boolean isWkAppInstalled() {
        return false;
    }
}
