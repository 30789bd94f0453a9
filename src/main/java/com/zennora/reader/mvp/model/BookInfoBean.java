package com.zennora.reader.mvp.model;

/**
 * A book as the book store's lists give it: its id, name, cover and corner mark, author,
 * category, state and size, plus the flags of the list it appears in (liked, on the bookshelf,
 * audio book) and the recommendation ids reported when it is opened.
 */
public class BookInfoBean extends com.zennora.reader.bean.BaseBookDetailBean {
    private int id;
    private String name;
    private String cover;
    /** Corner mark of the cover (free, VIP, ...), 0 for none. */
    private int mark;
    private String description;
    /** The book a must-see entry stands for. */
    public BookInfoBean book;

    /** Free text shown for the book where a list has a text block. */
    private String intro;
    private String author_name;
    private String cate1_name;
    private String finish_cn;
    private int word_count;
    private String word_count_cn;
    private String created_cn;
    /** 1 when the description is an ad text. */
    private int is_ad_desc;
    /** Above 0 for an audio book. */
    private int audio_flag;
    private int liked_num;
    private int is_like;
    private int is_already_bookshelf;
    private String upack_rec_id;
    private String cpack_uni_rec_id;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getMark() {
        return mark;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getCate1_name() {
        return cate1_name;
    }

    public String getFinish_cn() {
        return finish_cn;
    }

    public int getWord_count() {
        return word_count;
    }

    public String getWord_count_cn() {
        return word_count_cn;
    }

    public String getCreated_cn() {
        return created_cn;
    }

    public int is_ad_desc() {
        return is_ad_desc;
    }

    public int getAudio_flag() {
        return audio_flag;
    }

    public int getLiked_num() {
        return liked_num;
    }

    public void setLiked_num(int liked_num) {
        this.liked_num = liked_num;
    }

    /** True when the user liked the book. */
    public boolean getIs_like() {
        return is_like == 1;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getIs_already_bookshelf() {
        return is_already_bookshelf;
    }

    public String getUpack_rec_id() {
        return upack_rec_id;
    }

    public String getCpack_uni_rec_id() {
        return cpack_uni_rec_id;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /** The ids of the book's tags, as the recommendation reports them. */
    private java.util.List<Integer> book_tag_ids;

    public boolean hasBookTags() {
        return book_tag_ids != null && !book_tag_ids.isEmpty();
    }

    /** The tag ids joined with commas, e.g. "3,17". */
    public String getBookTagsIds() {
        StringBuilder ids = new StringBuilder();
        if (book_tag_ids != null) {
            for (Integer id : book_tag_ids) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(id);
            }
        }
        return ids.toString();
    }

    /** 1 when the book's next chapters are bought automatically. */
    private int auto_buy;
    private LastChapter last_update_chapter;

    public int getAuto_buy() {
        return auto_buy;
    }

    public LastChapter getLast_update_chapter() {
        return last_update_chapter;
    }

    /** The book's latest chapter: its name and when it came out (milliseconds). */
    public static class LastChapter {
        private String name;
        private long time;

        public String getName() {
            return name;
        }

        public long getTime() {
            return time;
        }
    }
}
