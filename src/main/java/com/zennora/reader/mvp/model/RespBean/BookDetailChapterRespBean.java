package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookDetailChapterBean;

import java.util.List;

/**
 * Server answer of the first chapters of a book shown in full on its detail page, and the id of
 * the chapter after them. The sender tags it with the book id.
 */
public class BookDetailChapterRespBean extends BaseRespBean<BookDetailChapterRespBean.DataBean> {

    public static class DataBean {
        private List<BookDetailChapterBean> items;
        private int next_chapter_id;

        public List<BookDetailChapterBean> getItems() {
            return items;
        }

        public int getNext_chapter_id() {
            return next_chapter_id;
        }

        public boolean hasData() {
            return items != null && !items.isEmpty();
        }
    }

    /** The tag is text here: the book id as text. */
    @Override
    public String getTag() {
        return (String) super.getTag();
    }
}
