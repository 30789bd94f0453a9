/*
 * Maps the feed's badge names onto BookMark: the first four delegate to BookMark's has-tests, and
 * the last three compare the whole mark with one constant.
 */
package com.zennora.reader.mark;

import com.zennora.reader.constant.BookMark;

/** Reads a book's mark for the VIP feed's cover badges (BookStoreAdapter2), by constant.BookMark. */
public class BookMarkUtils {
    public static boolean isVipFreeMark(int mark) {
        return BookMark.hasEnjoyReadMark(mark);
    }

    public static boolean isHotMark(int mark) {
        return BookMark.hasHotMark(mark);
    }

    public static boolean isVipMark(int mark) {
        return BookMark.hasExclusiveMark(mark);
    }

    public static boolean isOriginalMark(int mark) {
        return BookMark.hasNewMark(mark);
    }

    /**
     * Exact equality, unlike the has-tests above: any mark other than exactly FREE returns false.
     */
    public static boolean isFreeMark(int mark) {
        return mark == BookMark.FREE;
    }

    public static boolean isDiscountMark(int mark) {
        return mark == BookMark.DISCOUNT;
    }

    public static boolean isLimitFreeMark(int mark) {
        return mark == BookMark.LIMIT_FREE;
    }
}
