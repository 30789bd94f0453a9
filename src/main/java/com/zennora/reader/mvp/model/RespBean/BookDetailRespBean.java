/*
 * Models one book's detail answer. BookDetailRespBean fixes the response base to DataBean.
 * DataBean holds the book's texts, its sale and VIP flags, a first-chapter preview, font sizes,
 * and the comment, ranking, tag, related-book, voucher and video parts, mostly behind getters. The
 * nested classes give the shape of those parts, and read_config is read as a public field. Only
 * has_buy, a comment's position and bottom-line flag, and the voucher's take state, voucher and
 * native-used flag have setters, so only they can change after reading.
 */
package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.BaseBookDetailBean;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RewardUserInfo;

import java.util.List;

/**
 * Server answer of one book's detail. The sender tags it with the book id.
 */
public class BookDetailRespBean extends BaseRespBean<BookDetailRespBean.DataBean> {

    /**
     * Every field starts at its Java default, so a number the answer leaves out reads 0 and a
     * missing text, list or nested object reads null. The getters hand back the stored value or
     * reference without copying it, so changing a returned list or object changes this bean.
     */
    public static class DataBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * These text fields are kept as the answer gives them. Values such as the word counts and
         * the finish state arrive as strings, not numbers, so nothing here parses or computes
         * them.
         */
        private String cover;
        private String cate_cover;
        private String author_name;
        private String cate1_name;
        private String cate2_name;
        private String editor;
        private String description;
        private String long_description;
        private String word_count_cn1;
        private String word_count_cn2;
        private String finish_cn;
        private String isbn;
        private String publish_info;
        private String recommend_reason;
        private String provider;
        /** The cover's corner mark (see BookMark). */
        private int mark;
        /** The book's kind: 1 free, 2 to 4 paid. */
        private int book_type;
        /** How the book is sold (see BuyTypes). */
        private int buy_type;
        /** 1 once the user owns the book. */
        private int has_buy;
        /** The book's VIP kind: 0 none, 1 VIPs read free, 2 and 4 VIP-only, 3 no VIP offer. */
        private int in_app;
        /** The whole book's price in points. */
        private int price;
        /** Which look of the detail page to use. */
        private int style_id;
        /** 1 when downloading the book is switched off. */
        private int disable_dl;
        private int chapter_count;
        private int next_chapter_id;
        /** Seconds of free reading left, 0 when none. */
        private long free_left_time;
        /** When the book's free period ends, in seconds since the epoch. */
        private long book_free_end_date;
        private int audio_flag;
        private int audio_book_id;
        /** 1 when adding the book to the shelf also adds its audio edition. */
        private int audio_add_book_status;
        /**
         * The first chapter's id, name and text sit in flat fields here, while the chapter field
         * holds an id-and-name pair as an object. They are read independently, and nothing in this
         * class keeps them in step.
         */
        private int first_chapter_id;
        private String first_chapter_name;
        private String first_chapter_content;
        /**
         * The three font sizes are plain ints with no unit or range enforced here. An omitted size
         * reads 0, so a 0 may mean the answer gave none rather than a real size.
         */
        private int content_font_size;
        private int content_title_font_size;
        private int description_font_size;
        /** 1 when the first chapter is shown in full on the page. */
        private int content_show;
        /**
         * From here to comment_count_v2_cn the score, counts and labels are all strings taken as
         * given, so no arithmetic is done on them in this class.
         */
        private String book_score_cn;
        private String dian_pin;
        private String ben_zhou_zai_du_key;
        private String ben_zhou_zai_du_value1;
        private String ben_zhou_zai_du_value2;
        private String zai_kan_key;
        private String zai_kan_value;
        private String reward_gift_count;
        private String reward_gift_count_name;
        private String reward_gift_key;
        private String comment_count_v2_cn;
        /**
         * The lists and the nested objects below are null when the answer lacks them, and their
         * getters return them as held, so check for null and empty before iterating.
         */
        private List<CommentItemBean> comment_list;
        private List<RankDataBean> rank_list;
        private List<RewardUserInfo> rank_users;
        private List<TagModel> book_tags;
        /**
         * last_update_chapter and chapter share the LastUpdateChapterBean type yet hold different
         * chapters: the latest one and the first one shown on the page.
         */
        private LastUpdateChapterBean last_update_chapter;
        private LastUpdateChapterBean chapter;
        private TabFavoriteBean tab_favorite;
        /**
         * voucher_info is the only nested object whose class has setters, so it can be changed in
         * place after the answer is read.
         */
        private VoucherInfoBean voucher_info;
        private VideoModel video;
        /** The book's page settings (sharing). */
        public ReadConfigBean read_config;

        public String getCover() {
            return cover;
        }

        public String getCate_cover() {
            return cate_cover;
        }

        public String getAuthor_name() {
            return author_name;
        }

        public String getCate1_name() {
            return cate1_name;
        }

        public String getCate2_name() {
            return cate2_name;
        }

        public String getEditor() {
            return editor;
        }

        public String getDescription() {
            return description;
        }

        public String getLong_description() {
            return long_description;
        }

        public String getWord_count_cn1() {
            return word_count_cn1;
        }

        public String getWord_count_cn2() {
            return word_count_cn2;
        }

        public String getFinish_cn() {
            return finish_cn;
        }

        public String getIsbn() {
            return isbn;
        }

        public String getPublish_info() {
            return publish_info;
        }

        public String getRecommend_reason() {
            return recommend_reason;
        }

        public String getProvider() {
            return provider;
        }

        public int getMark() {
            return mark;
        }

        public int getBook_type() {
            return book_type;
        }

        public int getBuy_type() {
            return buy_type;
        }

        public int getHas_buy() {
            return has_buy;
        }

        /**
         * This is DataBean's only setter, and it overwrites has_buy in place; for example, setting
         * 1 marks the book owned without needing a new detail answer.
         */
        public void setHas_buy(int has_buy) {
            this.has_buy = has_buy;
        }

        public int getIn_app() {
            return in_app;
        }

        public int getPrice() {
            return price;
        }

        public int getStyle_id() {
            return style_id;
        }

        public int getDisable_dl() {
            return disable_dl;
        }

        public int getChapter_count() {
            return chapter_count;
        }

        public int getNext_chapter_id() {
            return next_chapter_id;
        }

        public long getFree_left_time() {
            return free_left_time;
        }

        public long getBook_free_end_date() {
            return book_free_end_date;
        }

        public int getAudio_flag() {
            return audio_flag;
        }

        public int getAudio_book_id() {
            return audio_book_id;
        }

        public int getAudio_add_book_status() {
            return audio_add_book_status;
        }

        public int getFirst_chapter_id() {
            return first_chapter_id;
        }

        public String getFirst_chapter_name() {
            return first_chapter_name;
        }

        public String getFirst_chapter_content() {
            return first_chapter_content;
        }

        public int getContent_font_size() {
            return content_font_size;
        }

        public int getContent_title_font_size() {
            return content_title_font_size;
        }

        public int getDescription_font_size() {
            return description_font_size;
        }

        /**
         * Compares with exactly 1: a content_show of 1 gives true, while 0, 2 or any other value
         * gives false.
         */
        public boolean is_content_show() {
            return content_show == 1;
        }

        public String getBook_score_cn() {
            return book_score_cn;
        }

        public String getDian_pin() {
            return dian_pin;
        }

        public String getBen_zhou_zai_du_key() {
            return ben_zhou_zai_du_key;
        }

        public String getBen_zhou_zai_du_value1() {
            return ben_zhou_zai_du_value1;
        }

        public String getBen_zhou_zai_du_value2() {
            return ben_zhou_zai_du_value2;
        }

        public String getZai_kan_key() {
            return zai_kan_key;
        }

        public String getZai_kan_value() {
            return zai_kan_value;
        }

        public String getReward_gift_count() {
            return reward_gift_count;
        }

        public String getReward_gift_count_name() {
            return reward_gift_count_name;
        }

        public String getReward_gift_key() {
            return reward_gift_key;
        }

        public String getComment_count_v2_cn() {
            return comment_count_v2_cn;
        }

        /**
         * Returns the list itself, so calls to setPosition and setNeedShowBottomLine on its items
         * change the very objects this bean holds.
         */
        public List<CommentItemBean> getComment_list() {
            return comment_list;
        }

        public List<RankDataBean> getRank_list() {
            return rank_list;
        }

        public List<RewardUserInfo> getRank_users() {
            return rank_users;
        }

        public List<TagModel> getBook_tags() {
            return book_tags;
        }

        public LastUpdateChapterBean getLast_update_chapter() {
            return last_update_chapter;
        }

        /** The first chapter shown on the page, null when none. */
        public LastUpdateChapterBean getChapter() {
            return chapter;
        }

        public TabFavoriteBean getTab_favorite() {
            return tab_favorite;
        }

        public VoucherInfoBean getVoucher_info() {
            return voucher_info;
        }

        public VideoModel getVideo() {
            return video;
        }

        /** A comment on the book, as a row of the detail list. */
        public static class CommentItemBean extends BaseBookDetailBean {
            private int id;
            private String nickname;
            private String avatar;
            private String content;
            /**
             * position and needShowBottomLine are transient, so serializers that honour that
             * modifier neither fill nor write them. They start as 0 and false and change only
             * through their setters.
             */
            private transient int position;
            private transient boolean needShowBottomLine;

            public int getId() {
                return id;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getContent() {
                return content;
            }

            /** The comment's place in the book's comment list. */
            public int getPosition() {
                return position;
            }

            /**
             * Stores whatever index it is given, with no range check. A comment never given one
             * stays at 0, the same value as the first place.
             */
            public void setPosition(int position) {
                this.position = position;
            }

            public boolean isNeedShowBottomLine() {
                return needShowBottomLine;
            }

            /**
             * Sets the per-row flag that isNeedShowBottomLine reads back; it starts false for
             * every comment.
             */
            public void setNeedShowBottomLine(boolean needShowBottomLine) {
                this.needShowBottomLine = needShowBottomLine;
            }
        }

        /** A ranking the book is on: its id, the text shown and the address of the ranking. */
        public static class RankDataBean {
            private int rank_id;
            private String rank_name;
            private String rank_url;

            public int getRank_id() {
                return rank_id;
            }

            public String getRank_name() {
                return rank_name;
            }

            public String getRank_url() {
                return rank_url;
            }
        }

        /** The "readers also like" list: the key to page it with and its first books. */
        public static class TabFavoriteBean {
            private String tab_key;
            private List<BookInfoBean> list;

            public String getTab_key() {
                return tab_key;
            }

            public List<BookInfoBean> getList() {
                return list;
            }
        }

        /** A chapter named on the page (the latest one, or the first). */
        public static class LastUpdateChapterBean {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * The voucher offered with the book: whether the user took it (is_gain 1), the texts shown
         * before and after, the voucher, and whether it was used on this device meanwhile.
         */
        public static class VoucherInfoBean {
            /**
             * is_gain is an int flag, not a boolean, and only 1 is named as meaning taken.
             * setIs_gain overwrites it in place.
             */
            private int is_gain;
            private String voucher_description;
            private String voucher_gained_description;
            private CouponBean voucher;
            /**
             * Transient and starting false, this flag is changed only by setNativeUsed, so the
             * server's answer never sets it.
             */
            private transient boolean nativeUsed;

            public int getIs_gain() {
                return is_gain;
            }

            public void setIs_gain(int is_gain) {
                this.is_gain = is_gain;
            }

            public String getVoucher_description() {
                return voucher_description;
            }

            public String getVoucher_gained_description() {
                return voucher_gained_description;
            }

            public CouponBean getVoucher() {
                return voucher;
            }

            /**
             * Replaces the whole voucher reference; passing null leaves the bean with no voucher.
             */
            public void setVoucher(CouponBean voucher) {
                this.voucher = voucher;
            }

            public boolean isNativeUsed() {
                return nativeUsed;
            }

            public void setNativeUsed(boolean nativeUsed) {
                this.nativeUsed = nativeUsed;
            }
        }
    }
}
