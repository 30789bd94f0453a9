package com.zennora.reader.bean;

import java.util.List;

/**
 * The chapters read on each recent day, oldest day first.
 */
public class ReadChapterCountInfoBean {
    public List<Data> chapterCountInfo;

    public static class Data {
        /**
         * A time on the day the entry counts, in milliseconds.
         */
        public long date;
        public int chapterCount;
    }
}
