package com.zennora.reader.event;

/**
 * Posted when the user leaves a sign-in page that could neither be skipped nor gone back from:
 * the start ends.
 */
public class WelcomeFinishEven {
}
