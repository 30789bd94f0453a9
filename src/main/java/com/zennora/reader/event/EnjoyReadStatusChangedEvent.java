package com.zennora.reader.event;

/**
 * Posted when the user's enjoy-read membership changed.
 */
public class EnjoyReadStatusChangedEvent {
}
