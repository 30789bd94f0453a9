package com.zennora.reader.util;

/**
 * The signed-in user's login and VIP state, read from the user kept by UserUtils.
 */
public class VipUtil {

    public static boolean isLogin() {
        return UserUtils.isLoggedIn();
    }

    public static boolean isVip() {
        return UserUtils.getUser().isVip();
    }

    /**
     * Whether VIP is offered to this user at all.
     */
    public static boolean isVipOpen() {
        return UserUtils.getUser().isVipOpen();
    }

    /**
     * VIP texts are hidden while VIP is not offered to this user.
     */
    public static boolean isVipTextHidden() {
        return !isVipOpen();
    }

    /**
     * A user who has never charged.
     */
    public static boolean isFirstChargeUser() {
        return UserUtils.getUser().total_charge <= 0;
    }
}
