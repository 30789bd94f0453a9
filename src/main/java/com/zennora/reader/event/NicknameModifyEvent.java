package com.zennora.reader.event;

/**
 * Posted after the user's nickname changed and was stored in User.
 */
public class NicknameModifyEvent {
}
