/*
 * Wraps the cover-page payload in BaseRespBean, so the code, message and tag travel with it and
 * getData returns a DataBean. DataBean holds the book's display fields as ready-made text, lists
 * of reward users, banner lines and comment items, and a comment count. BannerInfo is the row type
 * of the banner list. Every field is read-only here and is filled from outside.
 */
package com.zennora.reader.mvp.model;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.NewCommentListRespBean;

import java.util.List;

/**
 * Server answer of what the reader's cover page shows of a book: its detail, score and readers,
 * the readers who rewarded it, a banner and its first comments.
 */
public class NewReadDetailResp extends BaseRespBean<NewReadDetailResp.DataBean> {

    /**
     * The payload that getData returns. No field has an initial value, so absent lists come back
     * null and absent numbers come back 0.
     */
    public static class DataBean {
        private int id;
        private String name;
        private String author_name;
        private String cover;
        private String cate1_name;
        private String finish_cn;
        private String word_count_cn;
        private String rank_tip;
        private String description;
        /**
         * Taken as the server sends it; the class applies no default or limit, so a missing value
         * reads as 0.
         */
        private int description_max_line;
        /**
         * The score and the read count each come as three separate strings, a value, a title and a
         * suffix, that the class never joins.
         */
        private String book_score_cn;
        private String book_score_cn_title;
        private String book_score_cn_suffix;
        private String book_read_cn;
        private String book_read_cn_title;
        private String book_read_cn_suffix;
        private String reward_rank_cn_title;
        private List<RewardUserInfo> reward_rank_users;
        private List<BannerInfo> banner_info;
        /**
         * Comment items reuse the item type of the comment list answer, so one row type serves
         * both.
         */
        private List<NewCommentListRespBean.DataBean.CommentItemBean> comment_info;
        /**
         * This is a separate number from the server, not derived from the size of comment_info.
         */
        private int comment_count;
        /** True for a copy built on the device rather than sent by the server. */
        private boolean localDate;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getAuthor_name() { return author_name; }
        public String getCover() { return cover; }
        public String getCate1_name() { return cate1_name; }
        public String getFinish_cn() { return finish_cn; }
        public String getWord_count_cn() { return word_count_cn; }
        public String getRank_tip() { return rank_tip; }
        public String getDescription() { return description; }
        public int getDescription_max_line() { return description_max_line; }
        public String getBook_score_cn() { return book_score_cn; }
        public String getBook_score_cn_title() { return book_score_cn_title; }
        public String getBook_score_cn_suffix() { return book_score_cn_suffix; }
        public String getBook_read_cn() { return book_read_cn; }
        public String getBook_read_cn_title() { return book_read_cn_title; }
        public String getBook_read_cn_suffix() { return book_read_cn_suffix; }
        public String getReward_rank_cn_title() { return reward_rank_cn_title; }
        public List<RewardUserInfo> getReward_rank_users() { return reward_rank_users; }
        public List<BannerInfo> getBanner_info() { return banner_info; }
        public List<NewCommentListRespBean.DataBean.CommentItemBean> getComment_info() { return comment_info; }
        public int getComment_count() { return comment_count; }
        public boolean isLocalDate() { return localDate; }

        /** A line under the status row: an icon (type 0) or a coloured title, and a tip. */
        public static class BannerInfo {
            private int type;
            private String icon_url;
            private String title;
            /**
             * Kept as raw text; nothing here parses it, so a malformed colour only shows up where
             * it is used.
             */
            private String title_color;
            private String tip;

            public int getType() { return type; }
            public String getIcon_url() { return icon_url; }
            public String getTitle() { return title; }
            public String getTitle_color() { return title_color; }
            public String getTip() { return tip; }
        }
    }
}
