package com.zennora.reader.stat;

/**
 * Keeps the entrance of the page being opened (the code of the spot the user came from and the
 * position in it), for the statistics of that page.
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    private String entranceCode;
    private int entrancePosition = -1;

    public static EventTracker get() {
        return INSTANCE;
    }

    /** position is -1 when the spot has no position. */
    public synchronized void setEntranceCode(String code, int position) {
        this.entranceCode = code;
        this.entrancePosition = position;
    }
}
