package com.zennora.reader.database.model;

import com.zennora.reader.mvp.model.RespBean.LastUpdateChapterInfoBean;

/**
 * A book's detail as stored locally: id, title and cover address.
 */
public class BookDetailModel {
    public int id;
    public String name;
    public String cover;
    /** The book's introduction, and who provides the book (for the copyright line). */
    public String description;
    public String provider;

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    /** The book's kind: 1 free, 2 to 4 paid. */
    public int book_type;
    /** 1 once the user owns the book. */
    public int has_buy;

    /** The cover's corner mark (0 none, else the kind of badge). */
    public int mark;
    /** The latest chapter as the server sends it, a JSON object; see getLastUpdateChapterBean. */
    public String last_update_chapter;
    /** "完结" or "连载": whether the book is finished. */
    public String finish_cn;
    /** 1 when the book has an audio edition, whose id is audio_book_id. */
    public int audio_flag;
    public int audio_book_id;
    /** last_update_chapter once parsed; not stored. */
    private transient LastUpdateChapterInfoBean lastUpdateChapterBean;

    public String getLast_update_chapter() {
        return last_update_chapter;
    }

    public String getFinish_cn() {
        return finish_cn;
    }

    public int getAudio_flag() {
        return audio_flag;
    }

    public int getAudio_book_id() {
        return audio_book_id;
    }

    public LastUpdateChapterInfoBean getLastUpdateChapterBean() {
        return lastUpdateChapterBean;
    }

    public void setLastUpdateChapterBean(LastUpdateChapterInfoBean lastUpdateChapterBean) {
        this.lastUpdateChapterBean = lastUpdateChapterBean;
    }

    /** How the book is sold in the app: 1, 2 and 4 take part in VIP deals, 3 does not. */
    public int in_app;
}
