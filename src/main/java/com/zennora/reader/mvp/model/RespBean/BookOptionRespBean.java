/*
 * Gives a category's book list its choices. DataBean holds a list of sorts and a list of filters,
 * each FiltersBean names a parameter and lists its ItemsBean choices, and each choice pairs a
 * shown name with an integer value.
 */
package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.SortsBean;

import java.util.List;

/**
 * The sorts and filters a category's book list offers.
 */
public class BookOptionRespBean extends BaseRespBean<BookOptionRespBean.DataBean> {

    public static class DataBean {
        private List<SortsBean> sorts;
        private List<FiltersBean> filters;

        public List<SortsBean> getSorts() {
            return sorts;
        }

        public List<FiltersBean> getFilters() {
            return filters;
        }

        /** A filter: the query parameter it sets, its name and the values it offers. */
        public static class FiltersBean {
            private String parameter;
            private String name;
            private List<ItemsBean> items;

            public String getParameter() {
                return parameter;
            }

            public String getName() {
                return name;
            }

            public List<ItemsBean> getItems() {
                return items;
            }

            /**
             * One choice of a filter: its integer value is what goes with the filter's parameter,
             * and name is the text shown for it.
             */
            public static class ItemsBean {
                private int value;
                private String name;

                public int getValue() {
                    return value;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
