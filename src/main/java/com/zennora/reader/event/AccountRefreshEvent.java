package com.zennora.reader.event;

/**
 * Posted when the account page's data should be shown again; force asks for a reload from the
 * server rather than the stored account.
 */
public class AccountRefreshEvent {
    private final boolean force;

    public AccountRefreshEvent(boolean force) {
        this.force = force;
    }

    public boolean isForce() {
        return force;
    }
}
