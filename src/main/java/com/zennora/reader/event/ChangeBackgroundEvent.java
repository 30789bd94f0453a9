package com.zennora.reader.event;

/**
 * Posted when the reader's page background is changed; carries the background code (0 to 6) now
 * in force, the value ReaderSettings keeps as the reader background.
 */
public class ChangeBackgroundEvent {
    private final int background;

    public ChangeBackgroundEvent(int background) {
        this.background = background;
    }

    public int getBackground() {
        return background;
    }
}
