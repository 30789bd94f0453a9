package com.zennora.reader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Pay guide pages, one item per kind of user (c_type).
 */
public class GuidePayPageBean {
    public List<GuidePageItem> items;

    /**
     * c_type 1: never charged; 2: charged, not VIP; 3: charged, VIP expired.
     */
    public static class GuidePageItem implements Serializable {
        public int c_type;
        public String guide_page_title;
        public String guide_page_content;
        /** The pay buttons of the page. */
        public List<GuidePageBtnItem> btns;
    }

    /**
     * A pay button of a guide page. buy_vip 1 buys VIP for get_value days; otherwise it charges
     * amount yuan (option_type the charge option) worth get_value points. A "<value>" in the
     * title is replaced by the number of chapters the points read.
     */
    public static class GuidePageBtnItem implements Serializable {
        public int id;
        public String title;
        public int buy_vip;
        public int get_value;
        public double amount;
        public int option_type;
    }
}
