package com.zennora.reader.event;

/**
 * Asks the lock-screen page to close.
 */
public class LockScreenFinishEvent {
}
