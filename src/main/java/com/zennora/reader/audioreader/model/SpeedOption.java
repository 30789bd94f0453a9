package com.zennora.reader.audioreader.model;

/**
 * An option of the playback speed dialog: its id and its speed in quarters (4 is normal speed).
 */
public class SpeedOption {
    private final int id;
    private final int value;

    public SpeedOption(int id, int value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public int getValue() {
        return value;
    }
}
