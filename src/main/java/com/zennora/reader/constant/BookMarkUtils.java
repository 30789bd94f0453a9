package com.zennora.reader.constant;

/**
 * Reads a book's purchase state as the purchase panels take it.
 */
public class BookMarkUtils {
    /** Whether the whole book is bought, from its has_buy value (1 bought). */
    public static boolean fromHasBuy(int hasBuy) {
        return hasBuy == 1;
    }
}
