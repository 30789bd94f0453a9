package com.zennora.reader.stat;

/**
 * A page or panel that reports statistics events: gives the page code and the external source id
 * its events are reported under.
 */
public interface ReaderStat {
    String pageCode();

    String extSourceId();
}
