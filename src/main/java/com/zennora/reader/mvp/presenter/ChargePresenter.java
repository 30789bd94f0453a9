package com.zennora.reader.mvp.presenter;

import android.text.TextUtils;

import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.User;
import com.zennora.reader.event.DeviceAuthEvent;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.CashOutSuccessRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeActvitiesRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.PayDiscountOrderInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeWayRespBean;
import com.zennora.reader.mvp.model.RespBean.CommonChargeActivityRespBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.CouponListRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.RespBean.WithDrawRespBean;
import com.zennora.reader.network.service.AccountService;
import com.zennora.reader.network.service.ChargeService;
import com.zennora.reader.network.service.ConfigService;
import com.zennora.reader.network.service.SignInService;
import com.zennora.reader.mvp.model.RespBean.BindFriendRespBean;
import com.zennora.reader.mvp.model.RespBean.EarnInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInIndexRespBean;
import com.zennora.reader.event.ConfIncSuccessEvent;
import com.zennora.reader.event.SwitchConfSuccess;
import com.zennora.reader.util.ConfigStore;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the account and charge requests in the background and posts each answer on EventBus:
 * the response bean itself, and for the start-up authorization a DeviceAuthEvent.
 */
public class ChargePresenter {
    public static final String ACTION_AUTH_FAILED = "wkwnreader.intent.action.AUTH_FAILED";
    public static final String ACTION_INIT_COMPLETELY = "wkwnreader.intent.action.INIT_COMPLETELY";

    private static final ChargePresenter instance = new ChargePresenter();

    private ChargePresenter() {
    }

    public static ChargePresenter get() {
        return instance;
    }

    public static ChargePresenter getInstance() {
        return instance;
    }

    /** Applies the user's sex choice ({@code from} says which page asked) to the app's selection. */
    public void changeSex(int sex, String from) {
        boolean changed = WKRApplication.get().getSexSelectStatus() != sex;
        WKRApplication.get().setSexSelectStatus(sex);
        EventBus.getDefault().post(new com.zennora.reader.event.SexChangeEevnt(sex, from, changed));
    }

    /**
     * Start-up authorization: registers the device (or finds its account again), saves the
     * account, then loads the global config and the switch config (posting SwitchConfSuccess, and
     * ConfIncSuccessEvent when it replaced a stored one). Posts the AuthRespBean, then a DeviceAuthEvent:
     * INIT_COMPLETELY when an account was given, AUTH_FAILED otherwise.
     */
    public void startAuth() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                AuthRespBean resp = AccountService.getInstance().auth();
                AuthRespBean.DataBean data = resp.getData();
                boolean ok = resp.getCode() == 0 && data != null && !TextUtils.isEmpty(data.token) && data.user != null;
                if (ok) {
                    User.get().saveAccount(data.token, data.device_id, data.user);
                    GlobalConfigManager.get().setMobileAutoConfig(data.mobile_auto_config);
                    BaseRespBean<ConfigRespBean.DataBean> config = ConfigService.getInstance().getConfig();
                    if (config.getCode() == 0 && config.hasData()) {
                        GlobalConfigManager.get().setConfigData(config.getData());
                    }
                    BaseRespBean<com.google.gson.JsonObject> switches = ConfigService.getInstance().getSwitchConfig();
                    if (switches.getCode() == 0 && switches.hasData()) {
                        boolean refreshed = ConfigStore.save(switches.getData().toString());
                        EventBus.getDefault().post(new SwitchConfSuccess());
                        if (refreshed) {
                            EventBus.getDefault().post(new ConfIncSuccessEvent());
                        }
                    }
                }
                EventBus.getDefault().post(resp);
                EventBus.getDefault().post(new DeviceAuthEvent(ok ? ACTION_INIT_COMPLETELY : ACTION_AUTH_FAILED));
            }
        });
    }

    /**
     * Asks for the user's VIP state (after a VIP ad or promotion was shown, so the state is fresh
     * when the user acts on it) and stores it in the account. vipType narrows the memberships
     * to one kind ("" for all), bookId is the book involved (0 for none), fromAd is 1 when an ad
     * was shown. Posts the VipListRespBean.
     */
    public void requestVipInfo(final String vipType, final int bookId, final int fromAd) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                VipListRespBean resp = ChargeService.getInstance().getVipInfo(vipType, bookId, fromAd);
                User.UserAccount account = User.get().getAccount();
                if (resp.getCode() == 0 && resp.hasData() && resp.getData().getVip_info() != null && account != null) {
                    account.is_vip = resp.getData().getVip_info().getIs_vip();
                    account.vip_endtime = resp.getData().getVip_info().getVip_endtime();
                    User.get().updateAccount(account);
                }
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * Asks for the charge page's pay ways, preset prices, banners and vouchers; posts the
     * ChargeWayRespBean with the tag. type is the kind of charge page, url the link that opened it
     * (or null), isSupplement 1 when charging to make up a sign-in, pageVersion the page's layout
     * version, flag the page's option flag and chargeSource where the page was opened from.
     */
    public void requestChargeWays(final int type, final String url, final String tag, final int isSupplement,
                                  final int pageVersion, final int flag, final int chargeSource) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> query = new HashMap<>();
                query.put("type", type);
                if (!TextUtils.isEmpty(url)) {
                    query.put("url", url);
                }
                query.put("is_supplement", isSupplement);
                query.put("page_version", pageVersion);
                query.put("flag", flag);
                query.put("charge_source", chargeSource);
                ChargeWayRespBean resp = ChargeService.getInstance().getChargeWays(query);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * Creates a charge order of amount yuan with the pay way; posts the ChargeRespBean with the
     * tag. The server gets the amount in fen. The other values describe the order: the preset
     * item (0 for a typed amount), where the charge comes from, the link and sign-in date that
     * led to it, the option, VIP and trial-VIP flags, the action, the voucher ("" for none), the
     * charge source, 1 in quickPay for fast pay with its discount id, and the unpaid order a
     * discounted re-order replaces (0 for none).
     */
    public void createChargeOrder(final String payWay, final double amount, final boolean isCharge, final int itemId,
                                  final int sourceId, final String url, final String signinDate, final String tag,
                                  final int optionType, final int buyVip, final int experienceVip, final int actionType,
                                  final String voucherId, final int chargeSourceId, final int quickPay,
                                  final int fastPayDiscountId, final long lastOrderId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> body = new HashMap<>();
                body.put("pay_way", payWay);
                body.put("amount", Math.round(amount * 100));
                body.put("is_charge", isCharge ? 1 : 0);
                body.put("item_id", itemId);
                body.put("source_id", sourceId);
                body.put("url", url == null ? "" : url);
                body.put("signin_date", signinDate == null ? "" : signinDate);
                body.put("option_type", optionType);
                body.put("buy_vip", buyVip);
                body.put("experience_vip", experienceVip);
                body.put("action_type", actionType);
                body.put("user_voucher_id", voucherId == null ? "" : voucherId);
                body.put("charge_source_id", chargeSourceId);
                body.put("quick_pay", quickPay);
                body.put("fast_pay_discount_id", fastPayDiscountId);
                body.put("last_order_id", lastOrderId);
                ChargeRespBean resp = ChargeService.getInstance().createOrder(body);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * Asks for the state of a charge order; posts the ChargeCheckRespBean with the tag. buyVip is
     * 1 when the order buys VIP.
     */
    public void checkCharge(final String payWay, final long orderId, final String tag, final int buyVip) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ChargeCheckRespBean resp = ChargeService.getInstance().checkCharge(payWay, orderId, buyVip);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** The same check, as the wait dialog's confirm button asks for it. */
    public void checkCharge(String payWay, long orderId, int buyVip, String tag) {
        checkCharge(payWay, orderId, tag, buyVip);
    }

    /** Cancels an unpaid charge order on the server; nothing is posted. */
    public void cancelOrder(final long orderId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ChargeService.getInstance().cancelOrder(orderId);
            }
        });
    }

    /**
     * Asks for the signing order that turns fast pay on for the pay way (its icon name); posts
     * the FastPayInfoRespBean with the tag.
     */
    public void requestPayInfo(final String payWay, final int discountId, final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                FastPayInfoRespBean resp = ChargeService.getInstance().getFastPayInfo(payWay, discountId);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * Asks whether fast pay is now on for the pay way after the signing order; posts the
     * FastPayCheckRespBean with the tag. status is the pay way's fast-pay status before.
     */
    public void checkFastPayStatus(final String tag, final String payWay, final String orderId, final int status) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                FastPayCheckRespBean resp = ChargeService.getInstance().checkFastPayStatus(payWay, orderId, status);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * Asks for the charge page's activity (the offer made when leaving without paying); posts the
     * CommonChargeActivityRespBean with the tag.
     */
    public void requestChargeActivity(final String tag, final int type, final int source) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                CommonChargeActivityRespBean resp = ChargeService.getInstance().getChargeActivity(type, source);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** Loads the charge activities page's offers; posts the ChargeActvitiesRespBean with the tag. */
    public void loadChargeActivities(final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ChargeActvitiesRespBean resp = ChargeService.getInstance().getChargeActivities();
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * Loads the discount offered for paying again the unpaid order lastOrderId; posts the
     * PayDiscountOrderInfoRespBean with the tag.
     */
    public void loadPayDiscountOrderInfo(final String tag, final long lastOrderId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                PayDiscountOrderInfoRespBean resp = ChargeService.getInstance().getPayDiscountOrderInfo(lastOrderId);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** Tells the server the user agreed to the pay privacy terms; nothing is posted. */
    public void reportPrivacyAgreed() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ChargeService.getInstance().reportPrivacyAgreed();
            }
        });
    }

    /**
     * Forgets the order whose payment is in flight (WKRApplication.sessionStartTime), so pay
     * answers for an earlier order are not taken for the one about to be made.
     */
    public void clearPendingPay() {
        WKRApplication.getInstance().sessionStartTime = 0;
    }

    /**
     * Asks to cash out amount (fen) to the account of the named person by the transfer type;
     * posts the WithDrawRespBean with the tag. source is where the cash-out comes from and
     * verifyCode the code the user confirmed it with ("" for none).
     */
    public void cashOut(final int amount, final int transferType, final int source, final String account,
                        final String name, final String verifyCode, final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> body = new HashMap<>();
                body.put("amount", amount);
                body.put("transfer_type", transferType);
                body.put("source", source);
                body.put("account", account);
                body.put("name", name);
                body.put("verify_code", verifyCode);
                WithDrawRespBean resp = ChargeService.getInstance().cashOut(body);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** Asks for the progress of a cash-out order; posts the CashOutSuccessRespBean. */
    public void loadCashOutResult(final String orderId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                CashOutSuccessRespBean resp = ChargeService.getInstance().getCashOutResult(orderId);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * Asks for the user's vouchers of one kind (0 gifts, 1 vouchers); posts the
     * CouponListRespBean with the tag.
     */
    public void requestCouponList(final int type, final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                CouponListRespBean resp = ChargeService.getInstance().getCouponList(type);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    private static void runInBackground(Runnable task) {
        WKRApplication.get().getWorkerPool().execute(task);
    }

    /** Asks for the avatars the user can choose from; posts the AvatarListRespBean tagged with tag. */
    public void loadAvatarList(final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.AvatarListRespBean resp =
                        com.zennora.reader.network.service.UserCenterService.getInstance().getAvatarList();
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * Saves the user's avatar and/or nickname by their ids ("" leaves one as it is); posts the
     * SaveAvatarNicknameRespBean.
     */
    public void saveAvatarNickname(final String avatarId, final String nicknameGroupId, final String nicknameId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(com.zennora.reader.network.service.UserCenterService.getInstance()
                        .saveAvatarNickname(avatarId, nicknameGroupId, nicknameId));
            }
        });
    }

    /** Tells the server which avatar and nickname the user ended up with; nothing is posted. */
    public void reportUserInfoChange(final boolean avatarChanged, final String avatarId, final String nicknameGroupId,
                                     final String nicknameId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.network.service.UserCenterService.getInstance()
                        .reportUserInfoChange(avatarChanged, avatarId, nicknameGroupId, nicknameId);
            }
        });
    }

    private Object chargeData;

    /** The charge data kept for the pay pages; null clears it with the caches. */
    public void setChargeData(Object chargeData) {
        this.chargeData = chargeData;
    }

    /** Asks whether a newer version is out; posts the VersionRespBean. */
    public void checkVersion(android.content.Context context) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(com.zennora.reader.network.service.UserCenterService.getInstance().checkVersion());
            }
        });
    }

    /** Asks for the app's contact details; posts the AboutRespBean. */
    public void requestAbout() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(com.zennora.reader.network.service.UserCenterService.getInstance().getAbout());
            }
        });
    }

    /** Sends the user's feedback; posts the answer as a BaseRespBean tagged "FeedBack". */
    public void submitFeedback(final String content, final String identifier, final String qq) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<Object> resp = com.zennora.reader.network.service.UserCenterService.getInstance()
                        .addFeedback(content, identifier, qq);
                resp.setTag("FeedBack");
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** Asks for the user's level page; posts the UserLevelRespBean. */
    public void loadLevelData() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(com.zennora.reader.network.service.UserCenterService.getInstance().getUserLevel());
            }
        });
    }

    /** Takes the vouchers of the level's voucher benefit; posts the GetCouponRespBean. */
    public void submitLevelValue(final int level, final int value) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(com.zennora.reader.network.service.UserCenterService.getInstance()
                        .getLevelCoupon(level, value));
            }
        });
    }

    /** Draws the level lottery; posts the LotteryRespBean. */
    public void requestLottery() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(com.zennora.reader.network.service.UserCenterService.getInstance().drawLottery());
            }
        });
    }

    /** createChargeOrder without action type, fast pay and re-order. */
    public void createChargeOrder(String payWay, double amount, boolean isCharge, int itemId, int sourceId,
                                  String url, String signinDate, String tag, int optionType, int buyVip,
                                  int experienceVip, String voucherId, int chargeSourceId) {
        createChargeOrder(payWay, amount, isCharge, itemId, sourceId, url, signinDate, tag, optionType, buyVip,
                experienceVip, 0, voucherId, chargeSourceId, 0, 0, 0L);
    }

    /**
     * Loads the memberships on sale with the user's VIP state and vouchers for the VIP page
     * opened from itemCode; posts the VipListRespBean tagged with tag.
     */
    public void requestVipList(final String tag, final String itemCode) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                VipListRespBean resp = ChargeService.getInstance().getVipInfo("", 0, 0);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * The price in yuan, from the server's config, for which a non-VIP unlocks all the chapters of
     * a VIP book at once; 0 when the offer is off.
     */
    public double getUnlockPrice() {
        return com.zennora.reader.util.ConfigStore.getInt("unlock_price", 0) / 100.0;
    }

    /**
     * Asks for the user's account again (balance, charge total, unread messages) and stores it
     * unless a sign-in or sign-out was stored meanwhile; posts a BalanceChangedEvent when it came,
     * then the AccountInfoRespBean with the tag, which names the asking page; it is not sent.
     */
    public void refreshAccountInfo(final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                int askedAt = User.get().getSignIns();
                com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean resp =
                        com.zennora.reader.network.service.UserCenterService.getInstance().getAccountInfo();
                if (resp.getCode() == 0 && resp.hasData()) {
                    User.get().updateAccount(askedAt, resp.getData());
                    User.get().setMessageCount(resp.getData().getMessage_count());
                    EventBus.getDefault().post(new com.zennora.reader.event.BalanceChangedEvent());
                }
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * Asks the server to change the nickname; stores it in the account when saved (result 100)
     * and posts the NickNameRespBean.
     */
    public void updateNickName(final String nickname) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.NickNameRespBean resp =
                        com.zennora.reader.network.service.UserCenterService.getInstance().updateNickName(nickname);
                if (resp.getCode() == 0 && resp.hasData() && resp.getData().getResult() == 100) {
                    User.get().setNickname(nickname);
                }
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * Signs in with the auth code the sign-in service gave and stores the account; posts an
     * AccountInfoRespBean with the tag and the answer's code, and a LoginEvent that the sign-in
     * ended. The flags and fromType tell where the sign-in came from; they are not sent.
     */
    public void loginByAuthCode(final String tag, android.content.Context context, final String authCode,
                                boolean silent, boolean fromSignIn, int fromType) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                AuthRespBean resp = AccountService.getInstance().login(authCode);
                AuthRespBean.DataBean data = resp.getData();
                com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean info =
                        new com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean();
                boolean ok = resp.getCode() == 0 && data != null && !TextUtils.isEmpty(data.token) && data.user != null;
                if (ok) {
                    User.get().saveAccount(data.token, data.device_id, data.user);
                }
                info.setCode(ok ? 0 : (resp.getCode() != 0 ? resp.getCode() : -1));
                info.setMessage(resp.getMessage());
                info.setTag(tag);
                EventBus.getDefault().post(info);
                EventBus.getDefault().post(new com.zennora.reader.event.LoginEvent(1, info.getCode()));
            }
        });
    }

    /** Asks for the account again once the device is authorized, for a sign-in page that waited on it. */
    public void startLogin() {
        refreshAccountInfo("wifi-login");
    }

    /**
     * Uploads the image file as the user's avatar and stores the new address in the account;
     * posts the UploadAvatarRespBean (code -1 when the file cannot be read).
     */
    public void uploadAvatar(final String path) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                com.zennora.reader.mvp.model.RespBean.UploadAvatarRespBean resp;
                try {
                    resp = com.zennora.reader.network.service.UserCenterService.getInstance()
                            .uploadAvatar(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()));
                } catch (java.io.IOException e) {
                    resp = new com.zennora.reader.mvp.model.RespBean.UploadAvatarRespBean();
                    resp.setCode(-1);
                }
                if (resp.getCode() == 0 && resp.hasData()) {
                    User.get().setAvatar(resp.getData().getAvatar());
                }
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** A page's hook on the charge it started; the page clears it (null) once it is done with it. */
    public interface Callback {
    }

    private Callback callback;

    /** Sets the page's hook on its charge; null clears it. */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Asks for the user's sign-in month; posts the SignInDetailRespBean with the tag. */
    public void requestSignInInfo(final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                SignInDetailRespBean resp = SignInService.getInstance().getSignInDetail();
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** Asks for the sign-in month again, untagged. */
    public void refreshSignInDetail() {
        requestSignInInfo(null);
    }

    /**
     * Signs in the missed date (yyyy-MM-dd), or today when null; posts the SignInIndexRespBean, and
     * after a sign-in the month and the account again, with the reward in the balance.
     */
    public void signInDay(final String date) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                SignInIndexRespBean resp = SignInService.getInstance().signIn(date);
                EventBus.getDefault().post(resp);
                if (resp.getCode() == 0) {
                    refreshSignInDetail();
                    refreshAccountInfo(null);
                }
            }
        });
    }

    /** Takes the big prize of the sign-in run; posts the answer with the tag. */
    public void requestSignInEnd(final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<Object> resp = SignInService.getInstance().takeSignInEnd();
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** Draws the sign-in lottery with one of the user's draws; posts the SignInLotteryRespBean. */
    public void resetState() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(SignInService.getInstance().drawLottery());
            }
        });
    }

    /** Asks for the user's earnings; posts the EarnInfoRespBean with the tag. */
    public void requestEarnInfo(final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EarnInfoRespBean resp = SignInService.getInstance().getEarnInfo();
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /** Binds the friend whose invitation code was given; posts the BindFriendRespBean with the tag. */
    public void bindFriend(final String code, final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                BindFriendRespBean resp = SignInService.getInstance().bindFriend(code);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }

    /**
     * Keeps the name and cover of books a page was handed (e.g. by a push) where the book's
     * detail is not stored yet, so a shelf add has them (tag is not used).
     */
    public void saveBookInfos(String tag, java.util.List<com.zennora.reader.bean.LocalPushDataBean.DataBean.BookInfo> books) {
        if (books == null) {
            return;
        }
        for (com.zennora.reader.bean.LocalPushDataBean.DataBean.BookInfo info : books) {
            com.zennora.reader.dao.ChapterDao dao = com.zennora.reader.dao.ChapterDao.getInstance(info.getBook_id());
            if (info.getBook_id() > 0 && dao.queryBookDetail(info.getBook_id()) == null) {
                com.zennora.reader.database.model.BookDetailModel detail = new com.zennora.reader.database.model.BookDetailModel();
                detail.id = info.getBook_id();
                detail.name = info.getName();
                detail.cover = info.getIcon();
                dao.saveBookDetail(detail);
            }
        }
    }

    /** Reports the promotion string (estr) of an operation item shown (type 0) or tapped (1). */
    public void reportEstr(String estr, int type, int from) {
        org.json.JSONObject ext = new org.json.JSONObject();
        try {
            ext.put("estr", estr).put("type", type).put("from", from);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        com.zennora.reader.stat.StatManager.get().onCustomEvent(null, null, null, "wkr27010150", -1, null,
                System.currentTimeMillis(), ext);
    }

    /** Reports the book opened for the user when the app started (the init book). */
    public void reportInitBook(int bookId) {
        com.zennora.reader.stat.StatManager.get().onCustomEvent(null, null, null, "wkr27010151", bookId, null,
                System.currentTimeMillis(), null);
    }

    /** Asks for the user's sign-in state, which comes with the account info. */
    public void loadSignInStatus() {
        refreshAccountInfo(null);
    }

    /** Asks for the shelf's books with their auto-buy state, limit from offset on; posts the BookListRespBean. */
    public void loadAutoBuyList(final int offset, final int limit) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(com.zennora.reader.network.service.UserCenterService.getInstance()
                        .getAutoBuyBooks(offset, limit));
            }
        });
    }

    /** Asks for the fast-pay list; posts the FastPayListRespBean. */
    public void requestFastPayList() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(ChargeService.getInstance().getFastPayList());
            }
        });
    }

    /**
     * Signs the user out: the device's own account given back is saved. Posts the
     * AccountInfoRespBean with the tag (code -3 without an answer).
     */
    public void requestLogout(final String tag) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                AuthRespBean resp = AccountService.getInstance().logout();
                AuthRespBean.DataBean data = resp.getData();
                com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean info =
                        new com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean();
                if (resp.getCode() == 0 && data != null && data.user != null) {
                    User.get().saveAccount(data.token, data.device_id, data.user);
                }
                info.setCode(resp.getCode() == -1 ? -3 : resp.getCode());
                info.setTag(tag);
                EventBus.getDefault().post(info);
            }
        });
    }

    /** Sends the carrier's masked phone number for the user; posts the SaveMobileRespBean. */
    public void saveMobile(final int netType, final String mobile, final String maskPhone, final int type, final int source) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(AccountService.getInstance().saveMobile(netType, mobile, maskPhone, type, source));
            }
        });
    }
}
