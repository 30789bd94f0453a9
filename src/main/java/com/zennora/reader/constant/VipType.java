package com.zennora.reader.constant;

/**
 * Values of the user's is_vip state as the server sends it.
 */
public class VipType {
    public static final int NOT_VIP = 0;
    public static final int VIP_EXPIRED = 2;
    public static final int VIP = 1;
}
