package com.zennora.reader.event;

/** The free-wifi switch or URL changed: pages show or hide its entry again. */
public class RefreshFreeWifiStatusEvent {
}
