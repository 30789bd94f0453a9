package com.zennora.reader.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;

/**
 * The books on the user's shelf and the reading state of the user's books, kept on the device
 * (one JSON record per book in each). Read it off the main thread.
 */
public class BookShelfDao {
    private static final BookShelfDao instance = new BookShelfDao();
    private final Gson gson = new Gson();

    private BookShelfDao() {
    }

    public static BookShelfDao getInstance() {
        return instance;
    }

    /** The shelf's record of the book, or null when it is not on the shelf. */
    public synchronized BookShelfModel queryById(int bookId) {
        String json = prefs().getString(String.valueOf(bookId), null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, BookShelfModel.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Stores the book's record, adding the book to the shelf when it was not on it. */
    public synchronized void update(BookShelfModel book) {
        prefs().edit().putString(String.valueOf(book.book_id), gson.toJson(book)).apply();
    }

    /** Every book's record, those removed from the shelf (deleted) too, in the order of their keys. */
    public synchronized java.util.List<BookShelfModel> queryAll() {
        java.util.List<BookShelfModel> books = new java.util.ArrayList<>();
        for (String key : new java.util.TreeMap<>(prefs().getAll()).keySet()) {
            BookShelfModel book = queryById(Integer.parseInt(key));
            if (book != null) {
                books.add(book);
            }
        }
        return books;
    }

    /** The book's reading state, or null when the book was never opened or bought from. */
    public synchronized BookReadStatusModel getBookReadStatus(int bookId) {
        String json = readStatusPrefs().getString(String.valueOf(bookId), null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, BookReadStatusModel.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public synchronized void saveBookReadStatus(BookReadStatusModel model) {
        readStatusPrefs().edit().putString(String.valueOf(model.book_id), gson.toJson(model)).apply();
    }

    private static SharedPreferences prefs() {
        return WKRApplication.get().getSharedPreferences("bookshelf_books", Context.MODE_PRIVATE);
    }

    private static SharedPreferences readStatusPrefs() {
        return WKRApplication.get().getSharedPreferences("book_read_status", Context.MODE_PRIVATE);
    }
}
