package com.zennora.reader.database.model;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

import java.io.Serializable;

/**
 * A book on the user's bookshelf. Serializable so that it can travel to the reader as an intent
 * extra.
 */
public class BookShelfModel implements Serializable {
    public int book_id;
    public String book_name;

    public String cover;
    /** The book's kind: 1 free, 2 to 4 paid (by chapter, whole book, ...). */
    public int book_type;
    /** 1 once the user owns the book. */
    public int has_buy;
    /** 1 when the book is sold in the app. */
    public int in_app;
    /** How the book is sold; see BuyTypes. */
    public int buy_type;

    /** Non-zero once the book was removed from the shelf. */
    public int deleted;
    /** 1 when the book has an audio edition. */
    public int audio_flag;
    /** True when the book was added without telling the user (no toast). */
    public transient boolean silence;
    /** 1 for a txt book imported from the device; its file is local_book_resources_path. */
    public int is_local_book;
    public String local_book_resources_path;
    /** 1 while the book shows a red dot (an update not yet seen). */
    public int isShowDot;
    /** True while the book's cover shakes on the shelf. */
    public transient boolean needAnimWithShelf;
    /** The ad this shelf item stands for; null for a book. */
    private transient WFADRespBean.DataBean.AdsBean adsBean;
    /** Where the user is: the chapter read (of max_chapter_seq_id), its page (of its page count). */
    public int last_chapter_seq_id;
    public int last_chapter_inner_index;
    public int last_chapter_page_count;
    public int max_chapter_seq_id;
    /** The share of the book read, in percent; 0 until known. */
    public float readed_percent;

    public float getReaded_percent() {
        return readed_percent;
    }

    public boolean isNeedAnimWithShelf() {
        return needAnimWithShelf;
    }

    public WFADRespBean.DataBean.AdsBean getAdsBean() {
        return adsBean;
    }

    public void setAdsBean(WFADRespBean.DataBean.AdsBean adsBean) {
        this.adsBean = adsBean;
    }

    /** The book's price (per chapter, or whole book), in the app's coins. */
    public int price;
    /** The corner mark the book shows (VIP, free, discount, limited free); see BookMarkUtils. */
    public int mark;
    public String author_name;
    /** The server's line about the latest update; empty when it sent none. */
    public String last_update_chapter_text;
    public String last_update_chapter_name;
    /** The id of the book's audio edition (audio_flag 1), 0 when none. */
    public int audio_book_id;
    /** 1 when the book may not be downloaded. */
    public int disable_dl;
    /** When the book was last opened from the shelf. */
    public long last_read_time;
    /** When the book went on the shelf (ms; the server's order when merged): the shelf lists the latest first. */
    public long add_time;
    /** 1 while the book has chapters the user has not seen. */
    public int new_update;
    /** 1 once the book's chapters are downloaded on the device. */
    public int has_local;

    /** Takes the read position the reader stored for the book (chapter, page, progress). */
    public void setReadStatus(BookReadStatusModel status) {
        last_chapter_seq_id = status.last_chapter_seq_id;
        last_chapter_inner_index = status.last_chapter_inner_index;
        last_chapter_page_count = status.last_chapter_page_count;
        max_chapter_seq_id = status.max_chapter_seq_id;
        readed_percent = status.getProgress();
    }
}
