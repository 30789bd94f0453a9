package com.zennora.reader.stat;

/**
 * Entrance codes reported with the page a user enters, telling where they came from.
 */
public enum StatCodes implements StatisticsPosition {
    /** Entered from a click on the splash promotion. */
    WELCOME_PROMOTION("wkr2601"),
    /** Entered from a book in the reading history list. */
    BOOK_HISTORY("wkr1401"),
    /** Entered from the reading history page (its new form). */
    BOOK_HISTORY_PAGE("wkr14"),
    /** Entered from a book on the bookshelf. */
    SHELF_OPEN_BOOK("wkr105"),
    /** Entered from the bookshelf's banner. */
    BOOKSHELF_BANNER("wkr101"),
    /** Entered from a book of the auto-buy list. */
    AUTO_BUY_BOOK_CLICK("wkr1701"),

    AUTO_BUY("wkr17"),
    /** Entered from the free list "mjxz" (limited-time free). */
    FREE_LIST_MJXZ("wkr1101_mjxz"),
    /** Entered from the free list "xsmf" (new-book free). */
    FREE_LIST_XSMF("wkr1101_xsmf"),
    /** Entered from the free list "mfxs" (free novels). */
    FREE_LIST_MFXS("wkr1101_mfxs"),
    /** Entered from the book-store list "cxjx". */
    cxjxPosition("wkr1101_cxjx"),
    /** Entered from the book-store list "zblj". */
    zbljPosition("wkr1101_zblj"),
    /** Entered from the book-store list "xsqt". */
    xsqtPosition("wkr1101_xsqt"),
    /** Entered from the book-store list "jdwb". */
    jdwbPosition("wkr1101_jdwb"),
    /** Entered from a topic of the topic list. */
    TOPIC_LIST("wkr4201"),
    /** Entered from a topic's book list. */
    TOPIC("wkr4401"),
    /** Entered from the end-of-book recommendations. */
    RECOMMEND_END("wkr3202"),
    /** Entered from the free page's (wkr36) blocks "mfxs_f", "xsmf_f", "mjxz_f" and "mfxsb_f". */
    MFXS("wkr3601_mfxs_f"),
    XSMF("wkr3601_xsmf_f"),
    MJXZ("wkr3601_mjxz_f"),
    MFXSB("wkr3601_mfxsb_f"),
    /** Entered from a book of a category's list. */
    bookClick("wkr901"),
    /** Entered from the account tab's browse history row. */
    ACCOUNT_BROWSE_HISTORY("wkr40101");

    public final String code;

    StatCodes(String code) {
        this.code = code;
    }
}
