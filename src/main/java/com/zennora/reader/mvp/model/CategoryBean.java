package com.zennora.reader.mvp.model;

import java.util.List;

/**
 * A book category of a channel: its name, level (1 a top category, 2 a sub-category of parent_id),
 * the covers and number of its books, and what its book list opens with (rank, audio, type).
 */
public class CategoryBean {
    private int id;
    private String name;
    private int level;
    private int parent_id;
    private List<String> covers;
    private int book_count;
    private String rank_id;
    private int is_audio;
    private int type;
    private int channel_id;
    /** The category grid's card style: 1 a layered cover group, else a single cover. */
    private int style;
    /** 1 marks a hot category. */
    private int is_hot;
    /** The filter label the category is listed under ("0" the hot ones). */
    private String label_id;
    /** True for a row that only titles the categories after it. */
    private boolean title;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public int getParent_id() {
        return parent_id;
    }

    public List<String> getCovers() {
        return covers;
    }

    public int getBook_count() {
        return book_count;
    }

    public String getRank_id() {
        return rank_id;
    }

    public int getIs_audio() {
        return is_audio;
    }

    public int getType() {
        return type;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public int getStyle() {
        return style;
    }

    /** The first of the covers, the one a single-cover card shows; null when there is none. */
    public String getCover() {
        return covers == null || covers.isEmpty() ? null : covers.get(0);
    }

    public int getIs_hot() {
        return is_hot;
    }

    public String getLabel_id() {
        return label_id;
    }

    public boolean isTitle() {
        return title;
    }
}
