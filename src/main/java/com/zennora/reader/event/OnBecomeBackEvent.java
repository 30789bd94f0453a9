package com.zennora.reader.event;

/**
 * Posted when the app comes back to the foreground from the background.
 */
public class OnBecomeBackEvent {
}
