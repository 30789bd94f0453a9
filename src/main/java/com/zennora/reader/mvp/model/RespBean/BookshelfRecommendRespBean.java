package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;

import java.util.List;

/** Books recommended below the shelf books. */
public class BookshelfRecommendRespBean extends BaseRespBean<BookshelfRecommendRespBean.DataBean> {

    public static class DataBean {
        private int id;
        private int item_view_type;
        private String right_text;
        private String upack_rec_id;
        private String cpack_uni_rec_id;
        private TitleStyleModel title_style;
        private RefreshBookListBean used_book_list;

        public int getId() {
            return id;
        }

        public int getItemViewType() {
            return item_view_type;
        }

        public String getRight_text() {
            return right_text;
        }

        public String getUpack_rec_id() {
            return upack_rec_id;
        }

        public String getCpack_uni_rec_id() {
            return cpack_uni_rec_id;
        }

        public TitleStyleModel getTitle_style() {
            return title_style;
        }

        /** The books of the "read by others" list shown under this one. */
        public RefreshBookListBean getUsedBookdList() {
            return used_book_list;
        }

        private String score_num;
        private String tag_text;
        private boolean is_ad_desc;
        private List<Integer> book_tag_ids;
        private FeedStyleModel feed_style;

        /** The book's grade as shown ("4.5"), empty when it has none. */
        public String getScore_num() {
            return score_num;
        }

        public String getTag_text() {
            return tag_text;
        }

        /** True when the item's text is an ad's description. */
        public boolean is_ad_desc() {
            return is_ad_desc;
        }

        public boolean hasBookTags() {
            return book_tag_ids != null && !book_tag_ids.isEmpty();
        }

        /** The ids of the book's tags, comma-separated. */
        public String getBookTagsIds() {
            StringBuilder ids = new StringBuilder();
            for (Integer id : book_tag_ids) {
                ids.append(ids.length() == 0 ? "" : ",").append(id);
            }
            return ids.toString();
        }

        public FeedStyleModel getFeed_style() {
            return feed_style;
        }
    }

    /** A recommendation shown as a feed card: its title and the book it leads to. */
    public static class FeedStyleModel {
        private int id;
        private String title;
        private int book_id;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getBook_id() {
            return book_id;
        }
    }

    public static class TitleStyleModel {
        private String title;
        private int style;

        public String getTitle() {
            return title;
        }

        public int getStyle() {
            return style;
        }
    }

    /** A list of books the user may swap for another ("换一换"), under its title. */
    public static class RefreshBookListBean {
        private String title;
        private List<BookInfoBean> book_list;

        public String getTitle() {
            return title;
        }

        public List<BookInfoBean> getBook_list() {
            return book_list;
        }
    }
}
