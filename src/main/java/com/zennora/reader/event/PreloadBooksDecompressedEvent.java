package com.zennora.reader.event;

/** The books shipped with the app for a new shelf were unpacked and can be loaded. */
public class PreloadBooksDecompressedEvent {
}
