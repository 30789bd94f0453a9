package com.zennora.reader.mvp.model.RespBean;

import java.io.Serializable;
import java.util.List;

/**
 * Server answer with the charge configuration: the amount options offered for each balance
 * range and the pay ways.
 */
public class ChargeValueTypeResBean extends BaseRespBean<ChargeValueTypeResBean.DataBean> {

    public static class DataBean implements Serializable {
        private List<ChargeOption> charge_options;
        private List<PayWaysBean> payways;

        public List<PayWaysBean> getPayWays() {
            return payways;
        }

        public void setPayWays(List<PayWaysBean> payways) {
            this.payways = payways;
        }

        public void setCharge_options(List<ChargeOption> charge_options) {
            this.charge_options = charge_options;
        }
    }

    /**
     * The options offered while the balance is between min and max; -1 leaves that end open.
     */
    public static class ChargeOption implements Serializable {
        private int min;
        private int max;
        private List<Option> options;
    }

    /**
     * One charge choice: point is what the user gets, amount what the user pays.
     */
    public static class Option implements Serializable {
        private int point;
        private int amount;
    }

    public static class PayWay {
        private int id;
        private String code;
        private String name;
        private String icon;
        private String description;
        private int group_id;
    }
}
