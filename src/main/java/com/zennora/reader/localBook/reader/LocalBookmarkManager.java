package com.zennora.reader.localBook.reader;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.BookmarkModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The bookmarks of the books read on this device, kept per book as a JSON list.
 */
public class LocalBookmarkManager {
    private static final LocalBookmarkManager instance = new LocalBookmarkManager();
    private final Gson gson = new Gson();

    private LocalBookmarkManager() {
    }

    public static LocalBookmarkManager getInstance() {
        return instance;
    }

    /** The bookmarks of one chapter of the book. */
    public synchronized List<BookmarkModel> getBookmarks(int bookId, int chapterId) {
        List<BookmarkModel> result = new ArrayList<>();
        for (BookmarkModel bookmark : load(bookId)) {
            if (bookmark.chapter_id == chapterId) {
                result.add(bookmark);
            }
        }
        return result;
    }

    /** Adds a bookmark at offset in the chapter, with the chapter's name and the text there. */
    public synchronized void addBookmark(int bookId, int chapterId, int offset, String chapterName, String content) {
        List<BookmarkModel> bookmarks = load(bookId);
        BookmarkModel bookmark = new BookmarkModel();
        bookmark.book_id = bookId;
        bookmark.chapter_id = chapterId;
        bookmark.offset = offset;
        bookmark.chapter_name = chapterName;
        bookmark.content = content;
        bookmarks.add(bookmark);
        save(bookId, bookmarks);
    }

    /**
     * Deletes the chapter's bookmarks whose offset lies in start..end (both included); end -1
     * deletes the one at start. from names where the deletion was asked (e.g. "delete_from_read").
     */
    public synchronized void deleteBookmark(int bookId, int chapterId, int start, int end, String from) {
        List<BookmarkModel> bookmarks = load(bookId);
        Iterator<BookmarkModel> iterator = bookmarks.iterator();
        while (iterator.hasNext()) {
            BookmarkModel bookmark = iterator.next();
            if (bookmark.chapter_id != chapterId) {
                continue;
            }
            boolean inRange = end == -1 ? bookmark.offset == start : bookmark.offset >= start && bookmark.offset <= end;
            if (inRange) {
                iterator.remove();
            }
        }
        save(bookId, bookmarks);
    }

    private List<BookmarkModel> load(int bookId) {
        String json = prefs().getString(String.valueOf(bookId), null);
        if (json == null) {
            return new ArrayList<>();
        }
        try {
            BookmarkModel[] bookmarks = gson.fromJson(json, BookmarkModel[].class);
            return bookmarks == null ? new ArrayList<BookmarkModel>() : new ArrayList<>(Arrays.asList(bookmarks));
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    private void save(int bookId, List<BookmarkModel> bookmarks) {
        prefs().edit().putString(String.valueOf(bookId), gson.toJson(bookmarks)).apply();
    }

    private static SharedPreferences prefs() {
        return WKRApplication.get().getSharedPreferences("local_bookmarks", Context.MODE_PRIVATE);
    }
}
