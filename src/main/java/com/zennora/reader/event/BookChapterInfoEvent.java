package com.zennora.reader.event;

import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookVolumeModel;

import java.util.List;

/**
 * Posted with a book's stored chapters and volumes, loaded for the page its tag names (see
 * EventTags); firstLoad is true for the page's first load of the list.
 */
public class BookChapterInfoEvent {
    private final String tag;
    private final List<BookChapterModel> bookChapterModels;
    private final List<BookVolumeModel> bookVolumeModels;
    private final boolean firstLoad;

    public BookChapterInfoEvent(String tag, List<BookChapterModel> bookChapterModels,
                                List<BookVolumeModel> bookVolumeModels, boolean firstLoad) {
        this.tag = tag;
        this.bookChapterModels = bookChapterModels;
        this.bookVolumeModels = bookVolumeModels;
        this.firstLoad = firstLoad;
    }

    public String getTag() {
        return tag;
    }

    public List<BookChapterModel> getBookChapterModels() {
        return bookChapterModels;
    }

    public List<BookVolumeModel> getBookVolumeModels() {
        return bookVolumeModels;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }
}
