package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * The categories a reader may like ("guess like"), each shown as a card.
 */
public class CategoryRespBean {

    /** A card: its view type (35 the newer layout), background image, label and category. */
    public static class GuessLikeBean {
        private int view_type;
        private String bg_img;
        private String label;
        private GuessLikeCateBean cate;

        public int getView_type() {
            return view_type;
        }

        public String getBg_img() {
            return bg_img;
        }

        public String getLabel() {
            return label;
        }

        public GuessLikeCateBean getCate() {
            return cate;
        }
    }

    /** The category of a card: its name and the covers of some of its books. */
    public static class GuessLikeCateBean {
        private String name;
        private List<String> cover;

        public String getName() {
            return name;
        }

        public List<String> getCover() {
            return cover;
        }
    }
}
