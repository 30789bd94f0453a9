package com.zennora.reader.event;

import com.zennora.reader.database.model.BookShelfModel;

import java.util.List;

/**
 * The books on the shelf kept on the device, with the tag of the request that asked for them.
 */
public class BookShelfListEvent {
    private final String tag;
    private final List<BookShelfModel> data;

    public BookShelfListEvent(String tag, List<BookShelfModel> data) {
        this.tag = tag;
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public List<BookShelfModel> getData() {
        return data;
    }
}
