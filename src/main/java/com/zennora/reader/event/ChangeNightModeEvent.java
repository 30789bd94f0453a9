package com.zennora.reader.event;

/**
 * Posted when the reader's night mode is switched; carries the mode now in force.
 */
public class ChangeNightModeEvent {
    private final boolean nightMode;

    public ChangeNightModeEvent(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isNightMode() {
        return nightMode;
    }
}
