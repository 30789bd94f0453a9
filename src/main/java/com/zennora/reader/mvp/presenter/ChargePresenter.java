package com.zennora.reader.mvp.presenter;

import android.text.TextUtils;

import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.User;
import com.zennora.reader.event.DeviceAuthEvent;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.network.service.AccountService;
import com.zennora.reader.network.service.ChargeService;
import com.zennora.reader.network.service.ConfigService;

import org.greenrobot.eventbus.EventBus;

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

    /**
     * Start-up authorization: registers the device (or finds its account again), saves the
     * account, then loads the global config. Posts the AuthRespBean, then a DeviceAuthEvent:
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
                    BaseRespBean<ConfigRespBean.DataBean> config = ConfigService.getInstance().getConfig();
                    if (config.getCode() == 0 && config.hasData()) {
                        GlobalConfigManager.get().setConfigData(config.getData());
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

    private static void runInBackground(Runnable task) {
        WKRApplication.get().getWorkerPool().execute(task);
    }
}
