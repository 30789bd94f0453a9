package com.zennora.reader.constant;

/**
 * The server's auto-buy switch: with 1, buying chapters turns on auto-buy of the book's next
 * chapters.
 */
public class AutoBuyUtils {

    public static boolean isAutoBuyOpen(int autoBuyType) {
        return autoBuyType == 1;
    }
}
