package com.zennora.reader.stat;

/**
 * Entrance codes reported with the page a user enters, telling where they came from.
 */
public enum StatCodes {
    /** Entered from a click on the splash promotion. */
    WELCOME_PROMOTION("wkr2601");

    public final String code;

    StatCodes(String code) {
        this.code = code;
    }
}
