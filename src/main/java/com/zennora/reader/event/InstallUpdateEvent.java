package com.zennora.reader.event;

/**
 * Posted when a downloaded update is about to be installed, so pages that must not stay open
 * during the install (the splash) close themselves.
 */
public class InstallUpdateEvent {
}
