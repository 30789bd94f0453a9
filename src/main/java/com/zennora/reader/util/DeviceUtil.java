package com.zennora.reader.util;

/**
 * The device's state as pages read it: its clock.
 */
public class DeviceUtil {
    private static final DeviceUtil instance = new DeviceUtil();

    private DeviceUtil() {
    }

    public static DeviceUtil getInstance() {
        return instance;
    }

    /** The device's current time, in ms. */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
