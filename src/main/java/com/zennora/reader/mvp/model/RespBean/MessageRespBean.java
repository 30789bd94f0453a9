/*
 * Maps one page of the user's messages. The answer's data holds a list of ItemsBean entries. Every
 * field is private and the beans have no setters, so after the answer is read these objects can
 * only be read through their getters.
 */
package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * A page of the user's messages.
 */
public class MessageRespBean extends BaseRespBean<MessageRespBean.DataBean> {

    public static class DataBean {
        /**
         * Stays null when the answer has no items field. getItems returns this same list and not a
         * copy, so changes made through it alter the bean.
         */
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        /** One message: its kind, when it was sent (ms), its HTML text, and an optional cover and link. */
        public static class ItemsBean {
            private int type;
            private int type_id;
            private String subtype_name;
            /**
             * A long, so millisecond times past the int range still fit.
             */
            private long created;
            private String content;
            private String cover;
            private String link;
            private String itemcode;

            public int getType() {
                return type;
            }

            public int getType_id() {
                return type_id;
            }

            public String getSubtype_name() {
                return subtype_name;
            }

            public long getCreated() {
                return created;
            }

            public String getContent() {
                return content;
            }

            public String getCover() {
                return cover;
            }

            public String getLink() {
                return link;
            }

            public String getItemcode() {
                return itemcode;
            }
        }
    }
}
