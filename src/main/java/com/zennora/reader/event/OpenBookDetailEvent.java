package com.zennora.reader.event;

/** Asks the shelf to open the book detail page the app was started for, once it is shown. */
public class OpenBookDetailEvent {
}
