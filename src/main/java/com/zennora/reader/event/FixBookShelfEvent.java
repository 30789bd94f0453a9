package com.zennora.reader.event;

import com.zennora.reader.database.model.BookShelfModel;

/** A shelf book's record was corrected (e.g. its name or cover): the shelf shows the new one. */
public class FixBookShelfEvent {
    private final BookShelfModel data;

    public FixBookShelfEvent(BookShelfModel data) {
        this.data = data;
    }

    public BookShelfModel getData() {
        return data;
    }
}
