package com.zennora.reader.event;

/**
 * Posted by a page opened over another one when it pauses (state 1) or resumes (state 0), so the
 * page that opened it, named by tag, can pause or go on with its own work.
 */
public class PauseOrResumeEvent {
    private final String tag;
    private final int state;

    public PauseOrResumeEvent(String tag, int state) {
        this.tag = tag;
        this.state = state;
    }

    public String getTag() {
        return tag;
    }

    public int getState() {
        return state;
    }
}
