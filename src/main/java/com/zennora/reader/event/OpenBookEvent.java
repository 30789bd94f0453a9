package com.zennora.reader.event;

/** Asks the shelf to open what the app was started for (a book or a link), once it may. */
public class OpenBookEvent {
}
