package com.zennora.reader.mvp.model.RespBean;

/**
 * The latest chapter of a book, as its detail carries it: the chapter's id and name.
 */
public class LastUpdateChapterInfoBean {
    private int id;
    private String name;

    public String getName() {
        return name;
    }
}
