package com.zennora.reader.event;

/** The incremental config was loaded: pages re-read the entries it drives. */
public class ConfIncSuccessEvent {
}
