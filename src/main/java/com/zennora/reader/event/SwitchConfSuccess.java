package com.zennora.reader.event;

/** The server's switches (config) were loaded anew. */
public class SwitchConfSuccess {
}
