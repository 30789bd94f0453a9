package com.zennora.reader.event;

/** The shelf's wifi entry is off (ReaderSettings' book shelf wifi status): the shelf hides it. */
public class BookShelfWifiStatus {
}
