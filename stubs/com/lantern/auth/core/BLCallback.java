package com.lantern.auth.core;

/**
 * Stand-in for the WiFi master sign-in SDK's answer callback: code 1 success, 0 refused (with the
 * reason in msg), -1 no answer; obj is the call's result object.
 */
public interface BLCallback {
    void run(int code, String msg, Object obj);
}
