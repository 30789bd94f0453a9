package com.zennora.reader.event;

/**
 * Tags naming the page a posted list was loaded for, so that each page takes only its own.
 */
public class EventTags {
    /** The chapter list page of the book's chapter screen (BookChapterFragment). */
    public static final String BOOK_CHAPTER_FRAGMENT = "book_chapter_fragment";

    /** The chapter list of the chapter download page (DownloadActivity). */
    public static final String DOWNLOAD_ACTIVITY = "download_activity";

    /** The shelf books not deleted, for the shelf's manage page (BookManageActivity). */
    public static final String BOOK_MANAGE_ACTIVITY_UNDELETE = "book_manage_activity_undelete";
}
