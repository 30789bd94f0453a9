package com.zennora.reader.event;

/**
 * Posted when the user's reading-time subscription changed, so pages showing purchase options
 * update them.
 */
public class TimeSubscribeChangeEvent {
}
