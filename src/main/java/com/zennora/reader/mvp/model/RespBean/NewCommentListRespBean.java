package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * One page of a book's reviews for the review page: the book's name, the number of reviews (as
 * text) and the reviews. Its tag is the id of the book asked for (an Integer), set by the sender.
 */
public class NewCommentListRespBean {
    private int code;
    private String message;
    private DataBean data;
    private transient Object tag;

    /** 0 when the server handled the request; another value names the failure. */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public boolean hasData() {
        return data != null;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public static class DataBean {
        private String book_name;
        private String comment_count_cn;
        private List<CommentItemBean> items;

        public String getBook_name() {
            return book_name;
        }

        public String getComment_count_cn() {
            return comment_count_cn;
        }

        public List<CommentItemBean> getItems() {
            return items;
        }

        /** One review: who wrote it (name, avatar), what and when (as text). */
        public static class CommentItemBean {
            private String user_name;
            private String avatar;
            private String comment_content;
            private String create_cn;

            public String getUser_name() {
                return user_name;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getComment_content() {
                return comment_content;
            }

            public String getCreate_cn() {
                return create_cn;
            }
        }
    }
}
