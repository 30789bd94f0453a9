package com.zennora.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A local push (notification raised by the app itself), as the push route answers it.
 */
public class LocalPushDataBean {

    /**
     * What one push shows: theme_type 3 (text dialog), 4 (big image) or 5 (books after a network
     * change), its texts, link, image or books, and how long it stays (ms, 0 keeps it).
     */
    public static class DataBean implements Serializable {
        public int type;
        public int theme_type;
        public String welcome_text;
        public String title_text;
        public String add_bookshelf;
        public String cancel_text;
        public String confirm_text;
        public String jump_url;
        public String img_url;
        public int show_in_app;
        public int dismiss_time;
        public ArrayList<BookInfo> books;
        public ExtInfoData ext;

        /** A book the push offers: its id, cover and the link that opens it. */
        public static class BookInfo implements Serializable {
            private int book_id;
            private String name;
            private String icon;
            private String url;

            public int getBook_id() {
                return book_id;
            }

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getUrl() {
                return url;
            }
        }
    }

    /**
     * Extra data of a local push, handed from the page the push opened on to the home page.
     */
    public static class ExtInfoData implements Serializable {
        public String push_id;
        public int push_type;
    }
}
