package com.zennora.reader.event;

import com.zennora.reader.database.model.BookHistoryModel;

import java.util.List;

/**
 * A page of the reading history, with the tag of the request that asked for it.
 */
public class BookHistoryListEvent {
    private final List<BookHistoryModel> data;
    private final String tag;

    public BookHistoryListEvent(List<BookHistoryModel> data, String tag) {
        this.data = data;
        this.tag = tag;
    }

    public List<BookHistoryModel> getData() {
        return data;
    }

    public String getTag() {
        return tag;
    }
}
