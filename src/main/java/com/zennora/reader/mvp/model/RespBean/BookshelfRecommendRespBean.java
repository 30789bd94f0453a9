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
