package com.zennora.reader.event;

/** The sign-in icon's address (ReaderSettings' sign-in logo URL) changed. */
public class SignInLogoUrlEvent {
}
