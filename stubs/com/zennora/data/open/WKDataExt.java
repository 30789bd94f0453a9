package com.zennora.data.open;

/**
 * Stand-in for the WK data-collection SDK's profile calls: the SDK tags its records with the
 * signed-in user; this stand-in collects nothing, so signing off has nothing to forget.
 */
public class WKDataExt {
    public static void onProfileSignOff() {
    }
}
