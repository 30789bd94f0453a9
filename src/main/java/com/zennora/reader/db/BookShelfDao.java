package com.zennora.reader.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.BookReadStatusModel;

/**
 * The reading state of the user's books, kept on the device (one JSON record per book).
 * Read it off the main thread.
 */
public class BookShelfDao {
    private static final String PREFS = "book_read_status";
    private static final BookShelfDao instance = new BookShelfDao();

    private final Gson gson = new Gson();

    private BookShelfDao() {
    }

    public static BookShelfDao getInstance() {
        return instance;
    }

    /** The book's reading state, or null when the book was never opened or bought from. */
    public synchronized BookReadStatusModel getBookReadStatus(int bookId) {
        String json = prefs().getString(String.valueOf(bookId), null);
        return json == null ? null : gson.fromJson(json, BookReadStatusModel.class);
    }

    public synchronized void saveBookReadStatus(BookReadStatusModel model) {
        prefs().edit().putString(String.valueOf(model.book_id), gson.toJson(model)).apply();
    }

    private static SharedPreferences prefs() {
        return WKRApplication.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
