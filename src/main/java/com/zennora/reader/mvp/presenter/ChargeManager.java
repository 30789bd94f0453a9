package com.zennora.reader.mvp.presenter;

/**
 * Keeps the charge state the screens share: the charge success point that PrefConfig stores.
 */
public class ChargeManager {
    private static final ChargeManager instance = new ChargeManager();

    private int chargeSuccessPoint;

    public static ChargeManager getInstance() {
        return instance;
    }

    public void updateChargeSuccessPoint(int num) {
        chargeSuccessPoint = num;
    }
}
