package com.zennora.reader.config;

/**
 * Reads a book's mark (BookInfoBean.getMark) for the book store's cover badges: exclusive as
 * constant.BookMark has it; free, discount and limited-time free marks beside it.
 */
public class BookMarkHelper {
    public static final int FREE = 1;
    public static final int DISCOUNT = 3;
    public static final int LIMIT_FREE = 8;

    public static boolean isExclusiveMark(int mark) {
        return com.zennora.reader.constant.BookMark.hasExclusiveMark(mark);
    }

    public static boolean isFreeMark(int mark) {
        return mark == FREE;
    }

    public static boolean isDiscountMark(int mark) {
        return mark == DISCOUNT;
    }

    public static boolean isLimitFreeMark(int mark) {
        return mark == LIMIT_FREE;
    }
}
