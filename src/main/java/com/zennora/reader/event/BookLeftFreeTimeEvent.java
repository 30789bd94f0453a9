package com.zennora.reader.event;

/**
 * Posted with a book's purchase state as the chapter list needs it: its type, whether it was
 * bought, its price, how it is sold (buy type), its VIP kind (in_app), whether chapters are stored
 * on the device and how many are not, and whether downloading is switched off for it.
 */
public class BookLeftFreeTimeEvent {
    private int bookType;
    private int hasBuy;
    private int price;
    private int buyType;
    private int inApp;
    private int hasLocal;
    private int noLocalCount;
    private boolean disable_dl;

    public int getBookType() {
        return bookType;
    }

    public int getHasBuy() {
        return hasBuy;
    }

    public int getPrice() {
        return price;
    }

    public int getBuyType() {
        return buyType;
    }

    public int getInApp() {
        return inApp;
    }

    public int getHasLocal() {
        return hasLocal;
    }

    public int getNoLocalCount() {
        return noLocalCount;
    }

    public boolean isDisable_dl() {
        return disable_dl;
    }
}
