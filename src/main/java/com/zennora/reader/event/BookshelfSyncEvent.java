package com.zennora.reader.event;

import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.mvp.model.RespBean.BookShelfRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfAdRespBean;

import java.util.List;

/**
 * The shelf after a load: the books to show (the server's shelf merged with the device's), the
 * server's answer code and books, and the banner items. Tag "show_local_books" marks the device's
 * books shown before the server answers.
 */
public class BookshelfSyncEvent {
    private final String tag;
    private final int code;
    private final List<BookShelfModel> books;
    private final List<BookShelfRespBean.DataBean> syncBooks;
    private List<BookshelfAdRespBean.DataBean> bannerData;

    public BookshelfSyncEvent(String tag, int code, List<BookShelfModel> books, List<BookShelfRespBean.DataBean> syncBooks) {
        this.tag = tag;
        this.code = code;
        this.books = books;
        this.syncBooks = syncBooks;
    }

    public String getTag() {
        return tag;
    }

    public int getCode() {
        return code;
    }

    public List<BookShelfModel> getBooks() {
        return books;
    }

    public List<BookShelfRespBean.DataBean> getSyncBooks() {
        return syncBooks;
    }

    public List<BookshelfAdRespBean.DataBean> getBannerData() {
        return bannerData;
    }
}
