package com.zennora.reader.common;

/**
 * Reads the server's experiment switches: a switch is a number, 1 when the experiment is on for
 * this user.
 */
public class ExperimentUtils {

    public static boolean isEnabled(int experimentSwitch) {
        return experimentSwitch == 1;
    }
}
