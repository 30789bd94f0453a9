package com.zennora.reader.bean;

import com.zennora.reader.util.DateUtil2;
import com.zennora.reader.util.TimeHelper;

import java.util.List;

/**
 * The books the reading bubble has been shown for, kept to limit how many books get it per day.
 */
public class ReadBubbleBookLimitConfigBean {
    public List<Data> bookLimitList;

    public static class Data {
        public int bookId;
        public long showTime;

        /**
         * True while the book's first show was made today.
         */
        public boolean isEffective() {
            return DateUtil2.isSameDay(showTime, TimeHelper.getInstance().currentTimeMillis());
        }
    }
}
