package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * Server answer of the fast-pay list: each pay way that can pay without a pay screen, with its
 * name and the user's status for it (1 open).
 */
public class FastPayListRespBean extends BaseRespBean<FastPayListRespBean.DataBean> {

    public static class DataBean {
        private List<FastPayListItem> items;

        public List<FastPayListItem> getItems() {
            return items;
        }
    }

    public static class FastPayListItem {
        private String pay_way;
        private String name;
        private int status;

        public String getPay_way() {
            return pay_way;
        }

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
