package com.zennora.reader.event;

/** The app's config finished loading at start-up: pages shown before it draw their items again. */
public class ConfigInitCompletedEvent {
}
