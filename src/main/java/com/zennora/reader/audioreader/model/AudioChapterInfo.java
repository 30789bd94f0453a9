/*
 * Holds what the audio player knows about one chapter of a book: its ids, names, cover, the ids of
 * the chapters around it and the source URL. An instance starts from create with only the book id,
 * chapter id and source set. It is later filled either by updateFromChapter, which reads a stored
 * chapter plus a book detail given earlier through setBookDetail, or by updateFromBean, which
 * reads a server audio response. getNext and getPrev move through the book by building new
 * instances for the neighbouring chapter ids, carrying over the book id and source.
 */
package com.zennora.reader.audioreader.model;

import android.support.annotation.Nullable;

import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.mvp.model.RespBean.AudioResp;
import com.zennora.reader.util.StringUtil;

public class AudioChapterInfo {
    private int bookId;
    private String bookName;
    private String bookCover;
    private int chapterId;
    private String chapterName;
    @Nullable
    private BookDetailModel bookDetail;
    @Nullable
    private BookChapterModel chapterModel;
    /**
     * A value of zero or less means there is no neighbour, and getNext or getPrev then returns
     * null. Instances made by create start with both ids at 0.
     */
    private int nextChapterId;
    private int prevChapterId;
    private String sourceUrl;

    /**
     * Name, cover and neighbour ids keep their defaults until one of the update methods runs.
     */
    public static AudioChapterInfo create(int bookId, int chapterId, String source) {
        return new AudioChapterInfoBuilder()
                .setBookId(bookId)
                .setChapterId(chapterId)
                .setSourceUrl(source)
                .build();
    }

    private AudioChapterInfo(AudioChapterInfoBuilder builder) {
        this.bookId = builder.bookId;
        this.chapterId = builder.chapterId;
        this.sourceUrl = builder.sourceUrl;
        this.chapterName = builder.chapterName;
        String extra = builder.extra;
        this.prevChapterId = builder.prevChapterId;
        this.nextChapterId = builder.nextChapterId;
        this.bookCover = builder.cover;
    }

    @Nullable
    public BookDetailModel getBookDetail() {
        return bookDetail;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        // Returns an empty string instead of the stored name whenever StringUtil.isEmpty reports
        // that name empty.
        return StringUtil.isEmpty(bookName) ? "" : bookName;
    }

    public int getChapterId() {
        return chapterId;
    }


    public String getBookCover() {
        return StringUtil.isEmpty(bookCover) ? "" : bookCover;
    }

    /**
     * Returns 0 when no chapter model is attached, as is the case right after create.
     */
    public int getSeqId() {
        BookChapterModel model = getChapterModel();
        return model == null ? 0 : model.seq_id;
    }

    @Nullable
    public BookChapterModel getChapterModel() {
        return chapterModel;
    }

    public int getNextChapterId() {
        return nextChapterId;
    }

    public int getPrevChapterId() {
        return prevChapterId;
    }

    public String getChapterName() {
        return StringUtil.isEmpty(chapterName) ? "" : chapterName;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * Returns a new, bare instance. For example, a nextChapterId of 42 gives create(bookId, 42,
     * sourceUrl), whose own neighbour ids stay 0 until it is updated.
     */
    public AudioChapterInfo getNext() {
        if (nextChapterId <= 0) return null;
        return AudioChapterInfo.create(bookId, nextChapterId, sourceUrl);
    }

    public AudioChapterInfo getPrev() {
        if (prevChapterId <= 0) return null;
        return AudioChapterInfo.create(bookId, prevChapterId, sourceUrl);
    }

    public void setBookDetail(BookDetailModel bookDetail) {
        this.bookDetail = bookDetail;
    }

    public void setChapterModel(BookChapterModel chapterModel) {
        this.chapterModel = chapterModel;
    }

    public void setNextChapterId(int nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    public void setPrevChapterId(int prevChapterId) {
        this.prevChapterId = prevChapterId;
    }

    /**
     * Does nothing unless both the given chapter and a book detail are present, so setBookDetail
     * must run first or the chapter is dropped. Book id, name and cover come from the detail, and
     * the rest comes from the chapter.
     */
    public void updateFromChapter(BookChapterModel chapterModel) {
        if (chapterModel == null) return;
        BookDetailModel detailModel = getBookDetail();
        if (detailModel == null) return;
        this.prevChapterId = chapterModel.prev_chapter_id;
        this.nextChapterId = chapterModel.next_chapter_id;
        this.chapterName = chapterModel.name;
        this.bookName = detailModel.getName();
        this.bookId = detailModel.id;
        this.chapterId = chapterModel.id;
        this.bookCover = detailModel.getCover();
        this.chapterModel = chapterModel;
    }

    /**
     * A null bean leaves everything unchanged. Otherwise each field is overwritten with whatever
     * the bean returns, while bookDetail is left alone.
     */
    public void updateFromBean(AudioResp.DataBean bean) {
        if (bean == null) {
            return;
        }
        this.prevChapterId = bean.getTing_prev_chapter_id();
        this.nextChapterId = bean.getTing_next_chapter_id();
        this.chapterName = bean.getTing_chapter_name();
        this.bookName = bean.getBook_name();
        this.bookId = bean.getBook_id();
        this.chapterId = bean.getTing_chapter_id();
        this.bookCover = bean.getBook_cover();
        this.chapterModel = bean.getCurrentBookChapterModel();
    }

    /**
     * Has no setters for the previous and next ids, so an instance built here always starts with
     * both at 0.
     */
    public static class AudioChapterInfoBuilder {
        private int bookId;
        private int prevChapterId;
        private int nextChapterId;
        private int chapterId;
        private String chapterName;
        private String sourceUrl;
        private String extra;
        private String cover;

        public AudioChapterInfoBuilder setBookId(int bookId) {
            this.bookId = bookId;
            return this;
        }

        public AudioChapterInfoBuilder setChapterId(int chapterId) {
            this.chapterId = chapterId;
            return this;
        }


        public AudioChapterInfoBuilder setCover(String cover) {
            this.cover = cover;
            return this;
        }

        public AudioChapterInfoBuilder setChapterName(String chapterName) {
            this.chapterName = chapterName;
            return this;
        }

        public AudioChapterInfoBuilder setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
            return this;
        }

        public AudioChapterInfo build() {
            return new AudioChapterInfo(this);
        }
    }
}
