package com.zennora.reader.event;

/** The sign-in switch changed: pages show or hide the sign-in entry again. */
public class RefreshSignInStatusEvent {
}
