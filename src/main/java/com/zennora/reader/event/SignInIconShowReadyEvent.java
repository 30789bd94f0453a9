package com.zennora.reader.event;

/** The shelf's sign-in icon is shown, so the sign-in tips may point at it. */
public class SignInIconShowReadyEvent {
}
