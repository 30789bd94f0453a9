package com.zennora.reader.event;

/** The books on the shelf changed: the book store's pages mark them again. */
public class BookStoreShelfBookUpdateEvent {
}
