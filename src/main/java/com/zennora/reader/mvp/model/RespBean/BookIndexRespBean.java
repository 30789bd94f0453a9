package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.TopicInfoModel;
import com.zennora.reader.mvp.model.BookIndexModel;

import java.util.List;

/**
 * A book-store page made of blocks (a topic's detail page): the topic and its blocks of books.
 */
public class BookIndexRespBean extends BaseRespBean<BookIndexRespBean.DataBean> {

    public static class DataBean {
        private TopicInfoModel topic;
        private List<BookIndexModel> items;

        public TopicInfoModel getTopic() {
            return topic;
        }

        public List<BookIndexModel> getItems() {
            return items;
        }
    }
}
