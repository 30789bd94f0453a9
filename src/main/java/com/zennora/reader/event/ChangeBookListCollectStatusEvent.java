package com.zennora.reader.event;

/**
 * Posted when the user collected a book list (id), so that the pages showing it update its
 * state and count.
 */
public class ChangeBookListCollectStatusEvent {
    public boolean isSucess;
    public String id;
}
