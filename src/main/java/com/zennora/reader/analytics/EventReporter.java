package com.zennora.reader.analytics;

import com.zennora.reader.application.NamedThreadFactory;
import com.zennora.reader.network.service.StatService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the app's log events (named "wx_..._event", with the statistics code they belong to and
 * their data) to the stat server in the background, in order.
 */
public class EventReporter {
    private static final EventReporter instance = new EventReporter();

    private final ExecutorService sender = Executors.newSingleThreadExecutor(new NamedThreadFactory("event"));

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return instance;
    }

    /** The same reporter as getInstance. */
    public static EventReporter get() {
        return instance;
    }

    /** Reports an event with just its id and data, raised by the app's own code ("native"). */
    public void reportEvent(String eventId, JSONObject data) {
        reportEvent("native", null, null, null, eventId, -1, null, System.currentTimeMillis(), null, data);
    }

    /** Reports that the user was active in the app; the arguments are those of reportEvent. */
    public void reportUserEvent(String source, String extSourceId, String pageCode, String positionCode,
                                String eventId, int bookId, String query, long time, String statCode, JSONObject data) {
        reportEvent(source, extSourceId, pageCode, positionCode, eventId, bookId, query, time, statCode, data);
    }

    /**
     * Reports an event; source says where it was raised ("native" for the app's own code),
     * bookId is -1 when no book is involved.
     */
    public void reportEvent(String source, String extSourceId, String pageCode, String positionCode, String eventId,
                            int bookId, String query, long time, String statCode, JSONObject data) {
        send(build(source, extSourceId, pageCode, positionCode, eventId, bookId, query, time, statCode, data));
    }

    /**
     * Reports an event about a book shown in a list: index is its place in the list (-1 when
     * none), bookId the book, data the event's extra fields.
     */
    public void reportEvent(String source, String extSourceId, String pageCode, String positionCode, String eventId,
                            int index, String query, long time, String statCode, int bookId, JSONObject data) {
        JSONObject event = build(source, extSourceId, pageCode, positionCode, eventId, bookId, query, time, statCode, data);
        try {
            event.put("index", index);
        } catch (JSONException e) {
            // the key is fixed and the value plain, so this does not happen
        }
        send(event);
    }

    private JSONObject build(String source, String extSourceId, String pageCode, String positionCode,
                             String eventId, int bookId, String query, long time, String statCode, JSONObject data) {
        JSONObject event = new JSONObject();
        try {
            event.put("source", source);
            event.put("ext_source_id", extSourceId);
            event.put("page_code", pageCode);
            event.put("pos_code", positionCode);
            event.put("event_id", eventId);
            event.put("book_id", bookId);
            event.put("query", query);
            event.put("time", time);
            event.put("stat_code", statCode);
            event.put("data", data);
        } catch (JSONException e) {
            // the keys are fixed and the values plain, so this does not happen
        }
        return event;
    }

    private void send(final JSONObject event) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                StatService.getInstance().reportEvent(event);
            }
        });
    }
}
