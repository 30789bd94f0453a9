package com.zennora.reader.audioreader.model;

import java.util.List;

/**
 * The listening speed chosen for each audio book, stored as one JSON list.
 */
public class AudioBookSpeedBean {

    /**
     * One book's speed, in quarter steps.
     */
    public static class AudioBookSpeedData {
        private int bookid;
        private int quaterTimes;

        public AudioBookSpeedData(int bookid, int quaterTimes) {
            this.bookid = bookid;
            this.quaterTimes = quaterTimes;
        }

        public int GetBookid() {
            return bookid;
        }

        public int GetQuaterTimes() {
            return quaterTimes;
        }
    }

    public static class AudioBookSpeedDataList {
        private List<AudioBookSpeedData> list;

        public List<AudioBookSpeedData> getList() {
            return list;
        }

        public void setList(List<AudioBookSpeedData> list) {
            this.list = list;
        }
    }
}
