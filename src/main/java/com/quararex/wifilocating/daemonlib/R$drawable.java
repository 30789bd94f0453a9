package com.quararex.wifilocating.daemonlib;

/**
 * Resource id constants only; the private constructor keeps this class from being instantiated.
 */
public final class R$drawable {
    public static final int sync_icon = 2131232483;

    private R$drawable() {
    }
}
