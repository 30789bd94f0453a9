package com.zennora.reader.bean;

import com.zennora.reader.util.DateUtil2;
import com.zennora.reader.util.TimeHelper;

import java.util.List;

/**
 * When the reading bubble was last shown for each book. A show counts for the day it was made.
 */
public class ReadBubbleShowConfigBean {
    public List<Data> showList;

    public static class Data {
        public int bookId;
        public long showTime;

        /**
         * True while the show was made today.
         */
        public boolean isEffective() {
            return DateUtil2.isSameDay(showTime, TimeHelper.getInstance().currentTimeMillis());
        }
    }
}
