package com.zennora.reader.event;

/** The user's level changed: pages show its logo again. */
public class UserLevelChangedEvent {
}
