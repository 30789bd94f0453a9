package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * Server answer of a cash-out order's progress: its stages (items), the index of the stage
 * reached (state), the amount in fen, the platform the money goes to (title) and the invite page
 * offered once the money has arrived.
 */
public class CashOutSuccessRespBean extends BaseRespBean<CashOutSuccessRespBean.DataBean> {

    public static class DataBean {
        private int state;
        private List<Item> items;
        private int money;
        private String title;
        private String invite_url;

        public int getState() {
            return state;
        }

        public List<Item> getItems() {
            return items;
        }

        public int getMoney() {
            return money;
        }

        public String getTitle() {
            return title;
        }

        public String getInvite_url() {
            return invite_url;
        }
    }

    /** One stage of a cash-out: its title and when it was reached. */
    public static class Item {
        private String title;
        private String time;

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }
    }
}
