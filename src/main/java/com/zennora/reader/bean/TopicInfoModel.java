package com.zennora.reader.bean;

/**
 * A topic of the book store: its id, name, cover picture and description.
 */
public class TopicInfoModel {
    private int id;
    private String name;
    private String cover;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }
}
