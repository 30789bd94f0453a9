package com.zennora.reader.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.constant.VipType;
import com.zennora.reader.json.AccountJsonConverter;

/**
 * The account this device is signed in with: the token and device id the auth request handed
 * out, and the user's data. Kept in its own preferences file, so it survives restarts.
 */
public class User {
    private static final String FILE = "user_account";
    private static final User instance = new User();

    private final AccountJsonConverter converter = new AccountJsonConverter();
    private boolean loaded;
    private String token;
    private String deviceId;
    private UserAccount account;
    private int signIns;

    private User() {
    }

    public static User get() {
        return instance;
    }

    public static User getInstance() {
        return instance;
    }

    /** The books the user likes (1 boys, 2 girls): the app's sex selection. */
    public int getSex() {
        return WKRApplication.get().getSexSelectStatus();
    }

    public void setSex(int sex) {
        WKRApplication.get().setSexSelectStatus(sex);
    }

    /**
     * True once an auth answer with a token and a user has been saved.
     */
    public synchronized boolean hasAccount() {
        load();
        return account != null && !TextUtils.isEmpty(token);
    }

    /**
     * The signed-in user, or null before the first auth answer.
     */
    public synchronized UserAccount getAccount() {
        load();
        return account;
    }

    /**
     * The token sent as X-Token with each request, "" without an account.
     */
    public synchronized String getToken() {
        load();
        return token == null ? "" : token;
    }

    /**
     * The device id the server gave this install (base-32 digits), "" before the first auth.
     */
    public synchronized String getDeviceId() {
        load();
        return deviceId == null ? "" : deviceId;
    }

    /**
     * Stores an auth answer: the token, the device id and the user.
     */
    public synchronized void saveAccount(String token, String deviceId, UserAccount account) {
        signIns++;
        store(token, deviceId, account);
    }

    /**
     * How many auth answers (device auth, sign-in, sign-out) were stored since the start: an account
     * answer asked for under an earlier count describes who was signed in before.
     */
    public synchronized int getSignIns() {
        return signIns;
    }

    private void store(String token, String deviceId, UserAccount account) {
        this.token = token;
        this.deviceId = deviceId;
        this.account = account;
        loaded = true;
        prefs().edit()
                .putString("token", token)
                .putString("device_id", deviceId)
                .putString("account", account == null ? "" : converter.toJson(account))
                .apply();
    }

    /**
     * Replaces the user's data, keeping the token and device id.
     */
    public synchronized void updateAccount(UserAccount account) {
        load();
        store(token, deviceId, account);
    }

    /**
     * updateAccount with an answer asked for when getSignIns() gave askedAt; one asked for before a
     * later sign-in or sign-out is dropped, so it can't put the earlier user back.
     */
    public synchronized void updateAccount(int askedAt, UserAccount account) {
        if (askedAt == signIns) {
            updateAccount(account);
        }
    }

    private void load() {
        if (loaded) {
            return;
        }
        SharedPreferences prefs = prefs();
        token = prefs.getString("token", "");
        deviceId = prefs.getString("device_id", "");
        account = converter.fromJson(prefs.getString("account", ""), UserAccount.class);
        loaded = true;
    }

    private static SharedPreferences prefs() {
        return WKRApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The user as the server describes it.
     */
    public static class UserAccount {
        public String id;
        public String nickname;
        public String avatar;
        /** One of the VipType values. */
        public int is_vip;
        /** When the VIP membership ends, in seconds since the epoch; 0 when never a member. */
        public long vip_endtime;
        /** Total amount the user has ever charged, in cents. */
        public int total_charge;
        /** Coins left to spend on chapters. */
        public int balance;

        public int getIsVip() {
            return is_vip;
        }

        public boolean isVip() {
            return is_vip == VipType.VIP;
        }

        public boolean isVipExpired() {
            return is_vip == VipType.VIP_EXPIRED;
        }

        /** 1 when VIP is offered to this user. */
        public int vip_open;

        public boolean isVipOpen() {
            return vip_open == 1;
        }

        /** 1 when the user's next charge is doubled. */
        public int charge_get_double;
        /** The price a VIP pays for chapters, in percent of the full price (80 is 20% off). */
        public int vip_discount_rate;
        /** 1 when the user has the enjoy-read membership. */
        public int enjoy_read;

        /** The VIP chapter rate in percent; 100 (no reduction) when the server sent none. */
        public int getVipDiscountRate() {
            return vip_discount_rate > 0 ? vip_discount_rate : 100;
        }

        /** Whether VIPs get chapters for less than the full price. */
        public boolean isVipDisCountRateAble() {
            return vip_discount_rate > 0 && vip_discount_rate < 100;
        }

        /** The user's level: the lucky value it adds to lottery draws. */
        public com.zennora.reader.mvp.model.LevelInfoBean level_info;

        /** The WiFi master account the user signed in with, empty for a device-only account. */
        public String union;

        /** Gift coins (coupons) left to spend on chapters. */
        public int coupon;
        /** The VIP card's slogan on the account tab. */
        public String vip_slogan;
        /** The user's phone number with its middle hidden, empty when none is bound. */
        public String mobile_simple_code;
        /** What a guest gets for signing in, shown under the sign-in prompt. */
        public String login_slogan;
        public com.zennora.reader.mvp.model.EarnOnlineInfoBean earn_online_info;
        /** Vouchers the user can still use, and 1 when one of them ends today. */
        public int available_voucher_count;
        public int expired_voucher_today;

        public int getAvailableVoucherCount() {
            return available_voucher_count;
        }

        public boolean hasExpiredVoucherToday() {
            return expired_voucher_today == 1;
        }

        /** A signed-in user who has no nickname yet. */
        public boolean need_set_nickname() {
            return TextUtils.isEmpty(nickname);
        }
    }

    /** How many of the user's messages are unread (the account info tells). */
    public int getMessageCount() {
        return prefs().getInt("message_count", 0);
    }

    public void setMessageCount(int count) {
        prefs().edit().putInt("message_count", count).apply();
    }

    /** Whether a message came that the user has not looked at. */
    public void setHasNewMessage(boolean hasNew) {
        prefs().edit().putBoolean("has_new_message", hasNew).apply();
    }

    /** Stores a new nickname in the user's data. */
    public synchronized void setNickname(String nickname) {
        UserAccount account = getAccount();
        if (account != null) {
            account.nickname = nickname;
            updateAccount(account);
        }
    }

    /** Stores a new avatar address in the user's data. */
    public synchronized void setAvatar(String avatar) {
        UserAccount account = getAccount();
        if (account != null) {
            account.avatar = avatar;
            updateAccount(account);
        }
    }

    /** Stores the VIP state the server reported in the user's data. */
    public synchronized void setVipInfo(com.zennora.reader.mvp.model.VipInfoBean vipInfo) {
        UserAccount account = getAccount();
        if (account != null && vipInfo != null) {
            account.is_vip = vipInfo.getIs_vip();
            account.vip_endtime = vipInfo.getVip_endtime();
            updateAccount(account);
        }
    }

    /** Coins the user has left, 0 without an account. */
    public synchronized int getBalance() {
        UserAccount account = getAccount();
        return account == null ? 0 : account.balance;
    }
}
