package com.zennora.reader.mvp.presenter;

import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookShelfModel;

import java.util.List;

/** Keeps the shelf the page shows on the device (BookShelfDao). */
public class BookShelfDbHelper {
    private static final BookShelfDbHelper instance = new BookShelfDbHelper();

    public static BookShelfDbHelper getInstance() {
        return instance;
    }

    /** Stores each book's record, putting the books on the shelf kept on the device. */
    public void saveShelfBooks(List<BookShelfModel> books) {
        for (BookShelfModel book : books) {
            BookShelfDao.getInstance().update(book);
        }
    }
}
