package com.zennora.reader.event;

/**
 * Posted when one of the user's vouchers changed: type 1 it was given, 2 it was used up.
 */
public class VoucherChangeEvent {
    private final int type;
    private final String voucherId;

    public VoucherChangeEvent(int type, String voucherId) {
        this.type = type;
        this.voucherId = voucherId;
    }

    public int getType() {
        return type;
    }

    public String getVoucherId() {
        return voucherId;
    }
}
