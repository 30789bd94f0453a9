package com.zennora.reader.mvp.model.RespBean;

/**
 * Answer of binding a friend by invitation code: the cash earned by it (fen) and the link that
 * shows it.
 */
public class BindFriendRespBean extends BaseRespBean<BindFriendRespBean.DataBean> {

    public static class DataBean {
        private long online_amount;
        private String action_url;

        public long getOnline_amount() {
            return online_amount;
        }

        public String getAction_url() {
            return action_url;
        }
    }
}
