package com.zennora.reader.mvp.model;

import com.zennora.reader.bean.BaseBookDetailBean;

/**
 * A chapter shown in full on the book detail page: its id, sequence number, name and text, the
 * font sizes the server asks for, whether it is expanded and whether the "read on" row shows
 * under it.
 */
public class BookDetailChapterBean extends BaseBookDetailBean {
    private String id;
    private String seq_id;
    private String name;
    private String chapter_content;
    private boolean expand;
    private boolean showBottom;
    private int content_font_size;
    private int content_title_font_size;

    public BookDetailChapterBean(String id, String seqId, String name, String chapterContent, boolean expand,
                                 boolean showBottom) {
        super(TYPE.BOOK_DETAIL_CHAPTER);
        this.id = id;
        this.seq_id = seqId;
        this.name = name;
        this.chapter_content = chapterContent;
        this.expand = expand;
        this.showBottom = showBottom;
    }

    public String getId() {
        return id;
    }

    public String getSeq_id() {
        return seq_id;
    }

    public String getName() {
        return name;
    }

    public String getChapter_content() {
        return chapter_content;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isShowBottom() {
        return showBottom;
    }

    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }

    public int getContent_font_size() {
        return content_font_size;
    }

    public void setContent_font_size(int content_font_size) {
        this.content_font_size = content_font_size;
    }

    public int getContent_title_font_size() {
        return content_title_font_size;
    }

    public void setContent_title_font_size(int content_title_font_size) {
        this.content_title_font_size = content_title_font_size;
    }
}
