/*
 * Wraps one page of topics as TopicInfoModel entries; getItems hands back the stored list, which
 * is null until filled.
 */
package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.TopicInfoModel;

import java.util.List;

/**
 * A page of the topic list.
 */
public class TopicRespBean extends BaseRespBean<TopicRespBean.DataBean> {

    public static class DataBean {
        private List<TopicInfoModel> items;

        public List<TopicInfoModel> getItems() {
            return items;
        }
    }
}
