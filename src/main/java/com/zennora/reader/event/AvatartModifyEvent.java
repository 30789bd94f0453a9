package com.zennora.reader.event;

/**
 * Posted after the user's avatar changed and was stored in User.
 */
public class AvatartModifyEvent {
}
