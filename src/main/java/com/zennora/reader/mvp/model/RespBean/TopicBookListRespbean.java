/*
 * Holds one topic tab's books as a list of ItemsBean, each a flat record of text and numbers for
 * display. They are read through getters only, and nothing here computes or checks a value.
 */
package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * The books of one topic tab.
 */
public class TopicBookListRespbean extends BaseRespBean<TopicBookListRespbean.DataBean> {

    public static class DataBean {
        /**
         * Null until it is filled from the answer; there is no setter, so callers only read it.
         */
        private List<ItemsBean> items;

        /**
         * Hands back the stored list itself, so a caller that changes it changes this bean.
         */
        public List<ItemsBean> getItems() {
            return items;
        }

        /** A book of the topic. */
        public static class ItemsBean {
            /**
             * id and mark are ints and are 0 when absent; the String fields are null when absent.
             */
            private int id;
            private String name;
            private String cover;
            private int mark;
            private String author_name;
            private String description;
            private String cate1_name;
            private String finish_cn;
            private String word_count_cn;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getCover() {
                return cover;
            }

            public int getMark() {
                return mark;
            }

            public String getAuthor_name() {
                return author_name;
            }

            public String getDescription() {
                return description;
            }

            public String getCate1_name() {
                return cate1_name;
            }

            public String getFinish_cn() {
                return finish_cn;
            }

            public String getWord_count_cn() {
                return word_count_cn;
            }
        }
    }
}
