package com.zennora.reader.bean;

import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;

/**
 * New subscribe config: the tip about reading time shown on subscribing.
 */
public class NewSubscribeConf {
    public ReadSubscribeTimeTips read_subscribe_time_tips;

    public static class ReadSubscribeTimeTips {
        public ConfigRespBean.ReadVipTipsConfig tips_config;
    }
}
