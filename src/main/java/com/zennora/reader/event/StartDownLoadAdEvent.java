package com.zennora.reader.event;

/**
 * Asks the splash page of the given session to request its splash ad early, before the start-up
 * initialization has finished.
 */
public class StartDownLoadAdEvent {
    private final String welcome_session_id;

    public StartDownLoadAdEvent(String welcome_session_id) {
        this.welcome_session_id = welcome_session_id;
    }

    public String getWelcome_session_id() {
        return welcome_session_id;
    }
}
