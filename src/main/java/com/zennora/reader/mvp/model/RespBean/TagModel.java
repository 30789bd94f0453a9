package com.zennora.reader.mvp.model.RespBean;

/**
 * A tag of a book: its id, name and the address opened when it is tapped.
 */
public class TagModel {
    private int id;
    private String name;
    private String action;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }
}
