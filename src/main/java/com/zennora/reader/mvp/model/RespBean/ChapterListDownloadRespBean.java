package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * Server answer of a book's chapter list (without the chapters' text).
 */
public class ChapterListDownloadRespBean extends BaseRespBean<ChapterListDownloadRespBean.DataBean> {

    public static class DataBean {
        private int book_id;
        private List<ChapterItem> items;

        public int getBookId() {
            return book_id;
        }

        public List<ChapterItem> getItems() {
            return items;
        }
    }

    /**
     * One chapter of the list; vip 1 when it must be bought or read as a VIP member, price its
     * points, buy 1 when the user may read it (free or bought), is_audio_chapter 1 when it can be
     * listened to.
     */
    public static class ChapterItem {
        private int chapter_id;
        private int vip;
        public String name;
        public int price;
        public int buy;
        private int is_audio_chapter;

        public String getName() {
            return name;
        }

        public int getPrice() {
            return price;
        }

        public int getIs_audio_chapter() {
            return is_audio_chapter;
        }

        public int getChapter_id() {
            return chapter_id;
        }

        public int getVip() {
            return vip;
        }
    }
}
