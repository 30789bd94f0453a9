package com.zennora.reader.mvp.model;

import java.util.List;

/**
 * A channel of the category page (e.g. male, female, audio): its id, name and categories.
 */
public class ChannelBean {
    private int id;
    private String name;
    private List<CategoryBean> cates;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CategoryBean> getCates() {
        return cates;
    }

    /** A filter label of a channel's categories. */
    public static class LabelBean {
        private String id;
        private String name;

        public LabelBean(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
