package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

/**
 * The tabs of the VIP list page: one per book store channel.
 */
public class VipListTabRespBean extends BaseRespBean<VipListTabRespBean.DataBean> {

    public static class DataBean {
        private List<ChannelTabBean> channel_list;

        public List<ChannelTabBean> getChannel_list() {
            return channel_list;
        }
    }

    /** A tab: the channel's key and name, an icon shown instead of the name, status 1 the selected tab. */
    public static class ChannelTabBean {
        private String key;
        private String name;
        private String icon;
        private int status;

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public int getStatus() {
            return status;
        }
    }
}
