package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/** Books recommended below the shelf books. */
public class BookshelfRecommendRespBean extends BaseRespBean<BookshelfRecommendRespBean.DataBean> {

    public static class DataBean {
        private int id;
        private String upack_rec_id;
        private String cpack_uni_rec_id;
        /** 1 for a book shipped with the app (read from the device, not the server). */
        private int is_local_preload;
        private boolean has_book_shelf;
        private int view_type;
        private String score_num;
        private String tag_text;
        private boolean is_ad_desc;
        private List<Integer> book_tag_ids;
        private FeedStyleModel feed_style;
        private VideoModel video;

        public int getId() {
            return id;
        }

        public String getUpack_rec_id() {
            return upack_rec_id;
        }

        public String getCpack_uni_rec_id() {
            return cpack_uni_rec_id;
        }

        public boolean isLocalPreloadBook() {
            return is_local_preload == 1;
        }

        public boolean getHasBookShelf() {
            return has_book_shelf;
        }

        public int getItemViewType() {
            return view_type;
        }

        public String getScore_num() {
            return score_num;
        }

        public String getTag_text() {
            return tag_text;
        }

        public boolean is_ad_desc() {
            return is_ad_desc;
        }

        public boolean hasBookTags() {
            return book_tag_ids != null && !book_tag_ids.isEmpty();
        }

        public List<Integer> getBookTagsIds() {
            return book_tag_ids;
        }

        public FeedStyleModel getFeed_style() {
            return feed_style;
        }

        public VideoModel getVideo() {
            return video;
        }
    }

    /** A recommendation shown as a feed card: a link (url) about a book. */
    public static class FeedStyleModel {
        private int id;
        private int book_id;
        private String url;
        private String title;

        public int getId() {
            return id;
        }

        public int getBook_id() {
            return book_id;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
