package com.zennora.reader.audioreader.model;

/**
 * An option of the sleep timer: its id, its type (0 off, 1 stop at the end of the chapter, 2 stop
 * after the duration) and the duration in milliseconds for type 2.
 */
public class TimingOption implements ChapterState {
    private final int id;
    private final int type;
    private final long duration;

    public TimingOption(int id, int type, long duration) {
        this.id = id;
        this.type = type;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    /** Whether the option counts a duration down. */
    public boolean isEnabled() {
        return type == 2 && duration > 0;
    }

    /** The type, so a type-1 option stops playback at the chapter's end. */
    @Override
    public int getState() {
        return type;
    }
}
