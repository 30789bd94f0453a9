package com.zennora.reader.constant;

/**
 * How a book is sold (its buy_type): 1 and 2 are sold as a whole book, 0 is free, other values by
 * chapter.
 */
public class BuyTypes {
    public static boolean isWholeBuy(int buyType) {
        return buyType == 1 || buyType == 2;
    }

    public static boolean isFreeType(int buyType) {
        return buyType == 0;
    }
}
