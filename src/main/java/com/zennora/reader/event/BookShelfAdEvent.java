package com.zennora.reader.event;

/** A shelf ad was added to the shelf's ad cache. */
public class BookShelfAdEvent {
}
