package com.zennora.reader.util;

import com.zennora.reader.constant.VipType;
import com.zennora.reader.bean.EnjoyReadByVipConfigBean;
import com.zennora.reader.bean.EarnOnlineTabConfigBean;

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
     * Whether the VIP discount applies to this user's prices: the user is VIP and has a discount
     * rate below 100.
     */
    public static boolean isVipDiscountEnabled() {
        return isVip() && UserUtils.getUser().isVipDisCountRateAble();
    }

    /**
     * A user who has never charged.
     */
    public static boolean isFirstChargeUser() {
        return UserUtils.getUser().total_charge <= 0;
    }

    /**
     * Whether the earn-online feature (the reward tab and its reading tips) is offered: the server
     * turns it on by sending its tab config.
     */
    public static boolean isEarnOnlineEnabled() {
        return ConfigStore.getObject("0714earn_online_tab_config", EarnOnlineTabConfigBean.class) != null;
    }

    /**
     * Whether buying VIP now renews a membership: the user is or was a member.
     */
    public static boolean isContinueBuyVip() {
        return UserUtils.getUser().getIsVip() != VipType.NOT_VIP;
    }

    /** Whether the enjoy-read membership is offered: the server sends its config switched on. */
    public static boolean isEnjoyReadEnabled() {
        EnjoyReadByVipConfigBean config = ReadConfigUtil.getEnjoyReadByVipConfig();
        return config != null && config.status == 1;
    }

    /** Whether the user has the enjoy-read membership. */
    public static boolean hasEnjoyRead() {
        return UserUtils.getUser().enjoy_read == 1;
    }

    /** Whether the user holds the membership above VIP, the enjoy-read one. */
    public static boolean isSuperVip() {
        return hasEnjoyRead();
    }

    /**
     * Whether the pay panels offer a one-day trial VIP with a purchase: switched on by the server,
     * for users who are not VIP.
     */
    public static boolean isExperienceVipEnabled() {
        return ConfigStore.getInt("experience_vip_switch", 0) == 1 && !isVip();
    }

    /** Whether the VIP dialogs use the new style, as the server says. */
    public static boolean isNewVipStyle() {
        return ConfigStore.getInt("vip_new_style", 0) == 1;
    }


    /** Whether covers carry the enjoy-read mark: while the enjoy-read membership is offered. */
    public static boolean isEnjoyReadMarkShown() {
        return isEnjoyReadEnabled();
    }

    /** Opens the sign-in page, as the account header does; the caller sets the login position first. */
    public static void startLogin(android.app.Activity activity) {
        new com.zennora.reader.bean.LoginEntry.Builder().build().wifiLogin(activity);
    }

    /** The icon that marks the lucky value the user's level adds to lottery draws. */
    public static int getLuckyIconRes() {
        return com.novel.reader.lian.R.drawable.ic_lucky_value;
    }

    public static android.graphics.drawable.Drawable getLuckyIcon(android.content.Context context, int res) {
        return android.support.v4.content.ContextCompat.getDrawable(context, res);
    }

    /** Whether the shelf header shows only the read time (VIP style), as the server says. */
    public static boolean isReadDurationStyle() {
        return ConfigStore.getInt("read_duration_style", 0) == 1;
    }

    /** Whether the shelf header's read-time text is the server's own, not the counted minutes. */
    public static boolean isDurationTextCustom() {
        return ConfigStore.getInt("read_duration_text_custom", 0) == 1;
    }

    /** Whether tapping the read time opens the earn-coins dialog: while earn-online is offered. */
    public static boolean canShowReadEarnDialog() {
        return isEarnOnlineEnabled();
    }

    /** The slogan of the enjoy-read (forward read) card: its config's description. */
    public static String getForwardReadSlogan() {
        com.zennora.reader.bean.EnjoyReadByVipConfigBean config = ReadConfigUtil.getEnjoyReadByVipConfig();
        return config == null ? null : config.description;
    }

    /** Whether user levels are offered: the account carries its level. */
    public static boolean isUserLevelOpen() {
        com.zennora.reader.config.User.UserAccount account = UserUtils.getUser();
        return account != null && account.level_info != null;
    }

    /** The logo of the user's level, 0 when the account has no level. */
    public static int getUserLevelIcon() {
        return isUserLevelOpen() ? com.novel.reader.lian.R.drawable.ic_user_level : 0;
    }
}
