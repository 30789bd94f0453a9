package com.zennora.reader.mvp.model.RespBean;

/**
 * A promotion shown on the sign-in page and in its lottery: its title and description (parts
 * marked with <red></red>), and either a link or an amount to charge.
 */
public class ActivityRespBean {

    public static class DataBean {
        private String ac_id;
        private String title;
        private String description;
        private String item_code;
        private String link_url;
        private double amount;
        private String pay_params;

        public String getAc_id() {
            return ac_id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getItem_code() {
            return item_code;
        }

        public String getLink_url() {
            return link_url;
        }

        public double getAmount() {
            return amount;
        }

        public String getPay_params() {
            return pay_params;
        }
    }
}
