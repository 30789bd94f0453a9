package com.zennora.reader.constant;

/**
 * The corner marks a book's cover can carry (its mark value).
 */
public class BookMark {
    public static final int EXCLUSIVE = 2;
    public static final int NEW = 4;
    public static final int HOT = 5;
    public static final int ENJOY_READ = 7;
    /** The book got new chapters. */
    public static final int UPDATE = 6;

    public static boolean hasExclusiveMark(int mark) {
        return mark == EXCLUSIVE;
    }

    public static boolean hasNewMark(int mark) {
        return mark == NEW;
    }

    public static boolean hasHotMark(int mark) {
        return mark == HOT;
    }

    /** Free to read for enjoy-read members. */
    public static boolean hasEnjoyReadMark(int mark) {
        return mark == ENJOY_READ;
    }

    public static boolean hasUpdateMark(int mark) {
        return mark == UPDATE;
    }

    /** Free to read. */
    public static final int FREE = 1;
    /** Sold at a discount. */
    public static final int DISCOUNT = 3;
    /** Free to read for a limited time. */
    public static final int LIMIT_FREE = 8;
}
