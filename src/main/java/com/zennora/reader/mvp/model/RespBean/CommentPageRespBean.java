package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * One page of a book's comments, newest first, as the comment list page shows them.
 */
public class CommentPageRespBean extends BaseRespBean<CommentPageRespBean.DataBean> {

    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        /** One comment: who wrote it, what and when. */
        public static class ItemsBean {
            private UserBean user;
            private String content;
            private String time;

            public UserBean getUser() {
                return user;
            }

            public String getContent() {
                return content;
            }

            public String getTime() {
                return time;
            }

            public static class UserBean {
                private String avatar;
                private String nickname;

                public String getAvatar() {
                    return avatar;
                }

                public String getNickname() {
                    return nickname;
                }
            }
        }
    }
}
