package com.zennora.data.open;

/**
 * Stand-in for the WK data-collection SDK's configuration. It only keeps the switch that allows
 * the SDK to read the IMEI once the phone-state permission is held.
 */
public class WKDataConfig {
    private static volatile boolean alwaysGetImei;

    public static void setAlwaysGetImei(boolean value) {
        alwaysGetImei = value;
    }
}
