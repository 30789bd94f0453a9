package com.zennora.reader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One book's data kept on the device: its detail record and its downloaded chapters (each in
 * its own file of the book).
 */
public class ChapterDao {
    private static final Map<Integer, ChapterDao> instances = new HashMap<>();
    private static final String KEY_DETAIL = "detail";
    private static final String CHAPTER_PREFIX = "chapter_";
    private static final String KEY_CHAPTER_LIST = "chapter_list";

    private final int bookId;
    private final Gson gson = new Gson();

    private ChapterDao(int bookId) {
        this.bookId = bookId;
    }

    public static synchronized ChapterDao getInstance(int bookId) {
        ChapterDao dao = instances.get(bookId);
        if (dao == null) {
            dao = new ChapterDao(bookId);
            instances.put(bookId, dao);
        }
        return dao;
    }

    /** Deletes the downloaded chapters of every book opened so far. */
    public static synchronized void clearAll() {
        for (ChapterDao dao : instances.values()) {
            dao.clearChapters();
        }
    }

    /** Deletes the book's downloaded chapters, so they are fetched again when read. */
    public synchronized void clearChapters() {
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(CHAPTER_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /** The book's stored detail record, or null when none is stored. */
    public synchronized BookDetailModel queryBookDetail(int bookId) {
        String json = prefs().getString(KEY_DETAIL, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, BookDetailModel.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Changes fields of the stored detail record (has_buy, book_type); other keys are ignored. */
    public synchronized void updateBook(int bookId, ContentValues values) {
        BookDetailModel detail = queryBookDetail(bookId);
        if (detail == null) {
            return;
        }
        if (values.containsKey("has_buy")) {
            detail.has_buy = values.getAsInteger("has_buy");
        }
        if (values.containsKey("book_type")) {
            detail.book_type = values.getAsInteger("book_type");
        }
        prefs().edit().putString(KEY_DETAIL, gson.toJson(detail)).apply();
    }

    /** Stores the book's detail record, replacing the one stored. */
    public synchronized void saveBookDetail(BookDetailModel detail) {
        prefs().edit().putString(KEY_DETAIL, gson.toJson(detail)).apply();
    }

    /** The book's stored chapter list in reading order, empty when none is stored. */
    public synchronized List<BookChapterModel> queryChapterList() {
        String json = prefs().getString(KEY_CHAPTER_LIST, null);
        if (json == null) {
            return new ArrayList<>();
        }
        try {
            BookChapterModel[] chapters = gson.fromJson(json, BookChapterModel[].class);
            return chapters == null ? new ArrayList<BookChapterModel>() : new ArrayList<>(Arrays.asList(chapters));
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /** Stores the book's chapter list, replacing the one stored. */
    public synchronized void saveChapterList(List<BookChapterModel> chapters) {
        prefs().edit().putString(KEY_CHAPTER_LIST, gson.toJson(chapters)).apply();
    }

    private SharedPreferences prefs() {
        return WKRApplication.get().getSharedPreferences("book_" + bookId, Context.MODE_PRIVATE);
    }

    /**
     * The stored chapters from the one at fromSeqId on, in reading order; empty when none is
     * stored.
     */
    public synchronized List<BookChapterModel> getChapterList(int fromSeqId) {
        List<BookChapterModel> list = new ArrayList<>();
        for (BookChapterModel chapter : queryChapterList()) {
            if (chapter != null && chapter.seq_id >= fromSeqId) {
                list.add(chapter);
            }
        }
        return list;
    }


    /** The stored chapter with this id, or null. */
    public synchronized BookChapterModel getChapter(int chapterId) {
        for (BookChapterModel chapter : queryChapterList()) {
            if (chapter != null && chapter.id == chapterId) {
                return chapter;
            }
        }
        return null;
    }
}
