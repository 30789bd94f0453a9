package com.zennora.reader.mvp.model;

import java.util.List;

/**
 * One block of a book-store page: its title and tab key, its view style, whether it has a "more"
 * button, and its books (or banners).
 */
public class BookIndexModel {
    private String name;
    private String tab_key;
    private int view_style;
    private int has_more_btn;
    private List<BookInfoBean> list;
    private List<BannerInfoBean> gglist;
    /** What the block's "more" button opens (e.g. "list"), with review_route as its target. */
    private String jump_kind;
    private String review_route;

    public String getName() {
        return name;
    }

    public String getTab_key() {
        return tab_key;
    }

    public int getView_style() {
        return view_style;
    }

    public int getHas_more_btn() {
        return has_more_btn;
    }

    public List<BookInfoBean> getList() {
        return list;
    }

    public List<BannerInfoBean> getGglist() {
        return gglist;
    }

    public void setView_style(int view_style) {
        this.view_style = view_style;
    }

    public void setList(List<BookInfoBean> list) {
        this.list = list;
    }

    public String getJump_kind() {
        return jump_kind;
    }

    public String getReview_route() {
        return review_route;
    }
}
