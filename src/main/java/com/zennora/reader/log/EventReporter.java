package com.zennora.reader.log;

import org.json.JSONObject;

/**
 * Short forms of the log-event reporter for the splash and ad code: each event goes out through
 * analytics.EventReporter, raised by the app's own code ("native").
 */
public class EventReporter {
    private static final EventReporter instance = new EventReporter();

    private EventReporter() {
    }

    public static EventReporter get() {
        return instance;
    }

    /**
     * Reports an event with just its id and data.
     */
    public void reportEvent(String eventId, JSONObject data) {
        com.zennora.reader.analytics.EventReporter.getInstance().reportEvent("native", null, null, null, eventId,
                -1, null, System.currentTimeMillis(), null, data);
    }

    /**
     * Reports that the user was active in the app, in the form of analytics.EventReporter's
     * reportEvent.
     */
    public void reportUserEvent(String source, String extSourceId, String pageCode, String positionCode,
                                String eventId, int bookId, String query, long time, String statCode, JSONObject data) {
        com.zennora.reader.analytics.EventReporter.getInstance().reportEvent(source, extSourceId, pageCode,
                positionCode, eventId, bookId, query, time, statCode, data);
    }
}
