package com.zennora.reader.event;

/**
 * Posted when the user skips signing in; every open sign-in page closes.
 */
public class LoginSkipEvent {
}
