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
}
