package com.zennora.reader.event;

/**
 * Posted when the user became VIP from the free audio book offer, so the offer can give the book.
 */
public class GetFreeAudioBookEvent {
}
