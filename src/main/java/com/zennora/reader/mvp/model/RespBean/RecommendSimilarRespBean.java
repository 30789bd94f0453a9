package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * Server answer of the books similar to one that cannot be shown: a title and the books.
 */
public class RecommendSimilarRespBean extends BaseRespBean<RecommendSimilarRespBean.DataBean> {

    public static class DataBean {
        private String title;
        private List<ItemsBean> items;

        public String getTitle() {
            return title;
        }

        public List<ItemsBean> getListSimilarBookBean() {
            return items;
        }

        /** A similar book. */
        public static class ItemsBean {
            private int id;
            private String name;
            private String cover;
            private String author_name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getCover() {
                return cover;
            }

            public String getAuthor_name() {
                return author_name;
            }
        }
    }
}
