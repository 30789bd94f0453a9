package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.database.model.BookChapterModel;

import java.util.List;

/**
 * Server answer for one listening chapter: the book, the chapter to play with its neighbours,
 * and the audio address.
 */
public class AudioResp extends BaseRespBean<AudioResp.DataBean> {

    /** The answer as JSON text, for the log. */
    public String getRawJson() {
        return new com.google.gson.Gson().toJson(this);
    }

    public static class DataBean {
        private int book_id;
        private String book_name;
        private String book_cover;
        private int ting_chapter_id;
        private String ting_chapter_name;
        private int ting_prev_chapter_id;
        private int ting_next_chapter_id;
        private String url;
        private int voice_type;
        /** The position listened to in the chapter, in milliseconds, as the server keeps it. */
        private int ting_chapter_offset;
        /** The chapters pulled with the answer (the one to play). */
        private List<ChapterListDownloadRespBean.ChapterItem> pull_chapter;
        /**
         * Filled locally from the pulled chapter list, not by the server.
         */
        private transient List<BookChapterModel> bookChapterModels;

        public int getBook_id() {
            return book_id;
        }

        public String getBook_name() {
            return book_name;
        }

        public String getBook_cover() {
            return book_cover;
        }

        public int getTing_chapter_id() {
            return ting_chapter_id;
        }

        public String getTing_chapter_name() {
            return ting_chapter_name;
        }

        public int getTing_prev_chapter_id() {
            return ting_prev_chapter_id;
        }

        public int getTing_next_chapter_id() {
            return ting_next_chapter_id;
        }

        public String getUrl() {
            return url;
        }

        public int getVoice_type() {
            return voice_type;
        }

        public int getTing_chapter_offset() {
            return ting_chapter_offset;
        }

        public List<ChapterListDownloadRespBean.ChapterItem> getPull_chapter() {
            return pull_chapter;
        }

        public void setBookChapterModels(List<BookChapterModel> bookChapterModels) {
            this.bookChapterModels = bookChapterModels;
        }

        /**
         * The chapter model whose id is the listening chapter id, or null when the list is not
         * set or holds no such chapter.
         */
        public BookChapterModel getCurrentBookChapterModel() {
            if (bookChapterModels == null) {
                return null;
            }
            for (BookChapterModel model : bookChapterModels) {
                if (model != null && model.id == ting_chapter_id) {
                    return model;
                }
            }
            return null;
        }
    }
}
