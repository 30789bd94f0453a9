package com.zennora.reader.event;

/**
 * Posted when the user chose another pay way, so open pay panels show it.
 */
public class ChangeChoosePayEvent {
}
