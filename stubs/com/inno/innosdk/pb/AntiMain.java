package com.inno.innosdk.pb;

/**
 * Stand-in for the Inno anti-fraud SDK's entry class. Only the foreground flag the app sets is
 * kept; the real SDK reads it when it collects device signals.
 */
public class AntiMain {
    /** Whether the app is in the foreground, set by the app's launch page. */
    public static boolean isForeground;
}
