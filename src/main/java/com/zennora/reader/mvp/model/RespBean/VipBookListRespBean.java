/*
 * Models a list of sections under data, where both a section and each of its rows implement
 * BookStoreItem, so either can stand as an entry in one feed list. Server fields fill a section's
 * title, buttons, countdown, banners and rows. The app then fills what the server does not: each
 * entry's item view type, a row's position and section key, and a section's subList.
 * getItemViewType returns only what setItemViewType stored, so an entry reports 0 until that
 * setter runs.
 */
package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.item.BookStoreItem;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookInfoBean;

import java.util.List;

/**
 * A page of the VIP book list feed (BookStoreAdapter2): its sections (DataBean), each with its rows (ListBean). A
 * section's view_type is the row type of its items; BookStorePresenter turns sections into the
 * feed's rows (BookStoreAdapter).
 */
public class VipBookListRespBean extends BaseRespBean<List<VipBookListRespBean.DataBean>> {

    /**
     * A section, which is itself a feed entry; its own item view type is kept apart from
     * view_type, the type meant for its rows.
     */
    public static class DataBean implements BookStoreItem {
        private String title;
        private String sub_title;
        private int title_style;
        private int view_type;
        /**
         * Int flag paired with has_more_btn_text; has_refresh_btn below follows the same pattern.
         */
        private int has_more_btn;
        private String has_more_btn_text;
        private int has_count_down;
        /**
         * Countdown length in seconds, split by the three getters below into hours, minutes and
         * seconds.
         */
        private long left_time;
        private String jump_kind;
        private String review_route;
        private String section_key;
        private int item_view_type;
        private List<BannerInfoBean> banners;
        private List<ListBean> list;
        private int count;
        private int has_refresh_btn;
        private String has_refresh_btn_text;
        /**
         * Transient, so serialization skips it; it is null until setSubList runs.
         */
        private transient List<BookStoreItem> subList;

        public String getTitle() {
            return title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public int getTitle_style() {
            return title_style;
        }

        public int getView_type() {
            return view_type;
        }

        public int getHas_more_btn() {
            return has_more_btn;
        }

        public String getHas_more_btn_text() {
            return has_more_btn_text;
        }

        public int getHas_count_down() {
            return has_count_down;
        }

        /**
         * Whole hours, not capped at 24: a left_time of 90061 gives 25 here, with 1 minute and 1
         * second below.
         */
        public long getLeftTimeWithHours() {
            return left_time / 3600;
        }

        /**
         * Drops whole hours first, then counts whole minutes: 3725 % 3600 = 125, and 125 / 60 = 2.
         */
        public long getLeftTimeWithMinutes() {
            return left_time % 3600 / 60;
        }

        /**
         * The remainder under a minute: 3725 gives 5; a negative left_time gives a negative
         * remainder.
         */
        public long getLeftTimeWithSeconds() {
            return left_time % 60;
        }

        public String getJump_kind() {
            return jump_kind;
        }

        public String getReview_route() {
            return review_route;
        }

        public String getSectionKey() {
            return section_key;
        }

        public List<BannerInfoBean> getBannerInfoBeans() {
            return banners;
        }

        /**
         * Rows as sent by the server, held apart from subList, which the app fills.
         */
        public List<ListBean> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }

        public int getHas_refresh_btn() {
            return has_refresh_btn;
        }

        public String getHas_refresh_btn_text() {
            return has_refresh_btn_text;
        }

        /** The rows of the section the feed shows now (a "change" tap replaces them). */
        public List<BookStoreItem> getSubList() {
            return subList;
        }

        public void setSubList(List<BookStoreItem> subList) {
            this.subList = subList;
        }

        /**
         * Sets the layout this section takes in the feed.
         */
        public void setItemViewType(int itemViewType) {
            this.item_view_type = itemViewType;
        }

        @Override
        public int getItemViewType() {
            return item_view_type;
        }
    }

    /**
     * One row, holding five optional payloads (book, menu, cate, topic, feed_book), each null when
     * absent from the answer.
     */
    public static class ListBean implements BookStoreItem {
        private BookInfoBean book;
        private MenuInfoBean menu;
        private CateBean cate;
        private TopicInfoBean topic;
        private FeedBookInfoBean feed_book;
        /**
         * The index stored by setPosition; 0 until it is set.
         */
        private int position;
        private int item_view_type;
        /**
         * Set through setSectionKey, which lets a row name its section without holding a reference
         * to the DataBean.
         */
        private String section_key;

        public BookInfoBean getBook() {
            return book;
        }

        public MenuInfoBean getMenu() {
            return menu;
        }

        public CateBean getCate() {
            return cate;
        }

        public TopicInfoBean getTopic() {
            return topic;
        }

        public FeedBookInfoBean getFeed_book() {
            return feed_book;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getSectionKey() {
            return section_key;
        }

        public void setSectionKey(String sectionKey) {
            this.section_key = sectionKey;
        }

        public void setItemViewType(int itemViewType) {
            this.item_view_type = itemViewType;
        }

        @Override
        public int getItemViewType() {
            return item_view_type;
        }
    }

    /**
     * A menu row's payload: a name, an icon and an action string.
     */
    public static class MenuInfoBean {
        private String name;
        private String icon;
        private String action;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getAction() {
            return action;
        }
    }

    /**
     * A category row's payload, with two cover images and a description.
     */
    public static class CateBean {
        private String name;
        private String cover;
        private String cover2;
        private String desc;

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
        }

        public String getCover2() {
            return cover2;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * A topic row's payload: a cover and a description only.
     */
    public static class TopicInfoBean {
        private String cover;
        private String description;

        public String getCover() {
            return cover;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * A feed-book row's payload; thumbs lists several image addresses and is null when absent.
     */
    public static class FeedBookInfoBean {
        private String title;
        private String author_name;
        private String book_cate1;
        private String book_read_count_cn;
        private List<String> thumbs;

        public String getTitle() {
            return title;
        }

        public String getAuthor_name() {
            return author_name;
        }

        public String getBook_cate1() {
            return book_cate1;
        }

        public String getBook_read_count_cn() {
            return book_read_count_cn;
        }

        public List<String> getThumbs() {
            return thumbs;
        }
    }

    /**
     * Pairs a VIP slogan with a VipInfoBean.
     */
    public static class VipCardInfoBean {
        private String vip_slogan;
        private com.zennora.reader.mvp.model.VipInfoBean vip_info;

        public String getVip_slogan() {
            return vip_slogan;
        }

        public com.zennora.reader.mvp.model.VipInfoBean getVip_info() {
            return vip_info;
        }
    }
}
