package com.zennora.reader.event;

/** The bubble ads' config was loaded anew: pages show their bubble again. */
public class SwitchBubbleConfSuccess {
}
