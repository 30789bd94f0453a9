/*
 * Describes the shelf banner answer, whose data is a List of DataBean items rather than a single
 * object. Each item holds a book id, several strings and a tap url, all returned untouched by
 * getters, plus a transient native ad that is null for items made by the server.
 */
package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/** The shelf's banner items (ads and promoted books). */
public class BookshelfAdRespBean extends BaseRespBean<List<BookshelfAdRespBean.DataBean>> {

    public static class DataBean {
        /**
         * An item that names no book reads 0 here, the int default.
         */
        private int bookid;
        private String itemcode;
        private String key;
        private String estr;
        private String athena_url;
        private String take_tag_info;
        private String upack_rec_id;
        private String cpack_uni_rec_id;
        /** Where a tap leads. */
        private String url;
        /** The SDK's native ad shown in this item instead of the server's; null for the server's. */
        private transient com.zennora.reader.ad.core.base.WXAdvNativeAd wxAdvNativeAd;

        public String getUrl() {
            return url;
        }

        /**
         * A non-null result marks an item that shows the native ad instead of the server's
         * content, so test it before relying on the server fields.
         */
        public com.zennora.reader.ad.core.base.WXAdvNativeAd getWxAdvNativeAd() {
            return wxAdvNativeAd;
        }

        public int getBookid() {
            return bookid;
        }

        public String getItemcode() {
            return itemcode;
        }

        public String getKey() {
            return key;
        }

        public String getEstr() {
            return estr;
        }

        public String getAthena_url() {
            return athena_url;
        }

        public String getTake_tag_info() {
            return take_tag_info;
        }

        public String getUpack_rec_id() {
            return upack_rec_id;
        }

        public String getCpack_uni_rec_id() {
            return cpack_uni_rec_id;
        }
    }
}
