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

    public boolean isNeedAnimWithShelf() {
        return needAnimWithShelf;
    }

    public WFADRespBean.DataBean.AdsBean getAdsBean() {
        return adsBean;
    }

    public void setAdsBean(WFADRespBean.DataBean.AdsBean adsBean) {
        this.adsBean = adsBean;
    }

    /** When the book was last opened from the shelf. */
    public long last_read_time;
    /** 1 while the book has chapters the user has not seen. */
    public int new_update;
    /** 1 once the book's chapters are downloaded for reading offline. */
    public int has_local;
}
