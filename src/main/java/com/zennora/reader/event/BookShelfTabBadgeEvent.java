package com.zennora.reader.event;

/** Whether the shelf tab shows its badge, and the count on it. */
public class BookShelfTabBadgeEvent {
    private final boolean show;
    private final int count;

    public BookShelfTabBadgeEvent(boolean show, int count) {
        this.show = show;
        this.count = count;
    }

    public boolean isShow() {
        return show;
    }

    public int getCount() {
        return count;
    }
}
