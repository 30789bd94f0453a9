/*
 * Shows a list of recharge offers and carries one purchase from tap to confirmed balance. A list
 * request tagged per instance fills the adapter, and a tap passes the privacy check into
 * startPayment, which asks the presenter for an order. The order reply, matched by checkTag,
 * either queries the result at once or launches a pay SDK through ChargeHelper. The SDK result
 * returns as bus events, accepted only while the application's sessionStartTime equals orderId. A
 * paid result ends in onChargeChecked. The fields orderId, fastPay, chargeOrderData and
 * selectedActive carry one purchase across these callbacks.
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.reader.adapter.ChargeAcAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ChargeActiveBean;
import com.zennora.reader.constant.PayEventCodes;
import com.zennora.reader.constant.VipType;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.User;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.DiscountOrderDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.VipBuyDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.RespBean.ChargeActvitiesRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.ChargeErrorUtil;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Route(path = "/go/chargeAcList")
public class ChargeActivitiesActivity extends BaseActivity implements StateView.StateListener {

    /**
     * initContent makes this unique per instance by appending toString(). List replies requested
     * by another instance of this page then fail the tag check in handleChargeAcList.
     */
    private String tag = "ChargeActivitiesActivity";
    /**
     * Tag for order and result-query replies. The class name plus construction time in
     * milliseconds keeps it distinct between instances. handleChargeOrder and handleChargeCheck
     * drop replies with any other tag.
     */
    private String checkTag = getClass().getSimpleName().trim()+ System.currentTimeMillis();

    private RecyclerView recyclerView;
    private StateView stateView;

    /**
     * Last successful list payload, handed to the adapter together with activeBeans.
     */
    private ChargeActvitiesRespBean.DataBean chargeData;
    private ChargeAcAdapter adapter;

    /**
     * Adapter rows. Index 0 is the placeholder bean that handleChargeAcList inserts, followed by
     * the server items, so exposure positions index this list directly.
     */
    private List<ChargeActiveBean> activeBeans;

    /**
     * First item with is_default == 1, or null. The exposure tracker reports it in place of the
     * placeholder at position 0.
     */
    private ChargeActiveBean defaultBean;

    /**
     * Background behind the back button, faded in and out by the scroll listener.
     */
    private ImageView backBtnBg;

    @Autowired(name = "source")
    String source;

    @Autowired(name = "rule_id")
    String ruleId;

    @Autowired(name = "rule_content_id")
    String ruleContentId;

    /**
     * Non-null only when the intent carried the extra checked in readIntentParams. Its query
     * parameters are copied into every payment stat object.
     */
    private String schemeUri;

    /**
     * Shows a toast when the app goes to the background. It is registered in initContent and
     * unregistered in onDestroy.
     */
    private ActivityCallbackHelper.ActivityCallback backListener = null;

    /**
     * Offer of the purchase in progress. Its pay_params, amount, ac_id and VIP fields feed the
     * order request and the stats.
     */
    private ChargeActiveBean selectedActive;
    private BalanceDialog payResultDialog;
    private PayCheckDialog payQueryDialog;
    private ChargeHelper payHelper;
    private LoadingDialog loadingDialog = null;

    /**
     * VIP status before the purchase. It is read at start and refreshed after each VIP result,
     * reported as vipbuytype and passed to VipBuyDialog.
     */
    private boolean isVipBuy;
    /**
     * Server order id of the current purchase, -1 when there is none. Pay events are matched
     * against it, and onResume re-queries only while it is positive.
     */
    private long orderId = -1L;
    /**
     * Set when the SDK launch reports that the result must be checked. onResume consumes it once
     * to query the order.
     */
    private boolean pendingPayQuery;
    /**
     * Copy of the order reply's fast_pay. A value of 1 means no SDK is launched and the result is
     * queried at once. It is reported as is_quickpay.
     */
    private int fastPay;
    /**
     * Order reply of the current purchase. showDiscountDialog needs its discount_pay.
     */
    private ChargeRespBean.DataBean chargeOrderData;

    /**
     * Reports each exposed row whose status is 0. Position 0 holds the placeholder, so the default
     * offer is reported there under its own item code, and other positions read activeBeans
     * directly. A JSON failure is printed and that event is dropped.
     */
    private ExposureScrollListener exposureTracker = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            if (isFinishing()) {
                return;
            }
            try {
                if (position == 0) {
                    if(defaultBean != null && defaultBean.status == 0){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("charge_activity_id", defaultBean.ac_id);
                        jsonObject.put("source", source);
                        jsonObject.put("rule_id", ruleId);
                        StatManager.getInstance().reportExposure(extSourceId(),
                                getPageCode(), "wkr11501", "wkr1150102", -1, query(),
                                System.currentTimeMillis(), getPagePosition(), jsonObject);
                    }
                }else {
                    ChargeActiveBean nbean = activeBeans.get(position);
                    if(nbean != null && nbean.status == 0){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("charge_activity_id", nbean.ac_id);
                        jsonObject.put("source", source);
                        jsonObject.put("rule_id", ruleId);
                        StatManager.getInstance().reportExposure(extSourceId(),
                                getPageCode(), "wkr11501", "wkr1150101", -1, query(),
                                System.currentTimeMillis(), getPagePosition(), jsonObject);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    });

    @Override
    protected String getPageCode() {
        return "wkr115";
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onOpenSettings(int type) {
        // Called by the state view. The result returns through onActivityResult to stateView.
        ActivityNavigator.openSystemSettingsForResult(this, type, true);
    }

    @Override
    protected void setStatusBarColor(int result) {
        // Ignores the requested color and always passes transparent.
        super.setStatusBarColor(com.novel.reader.lian.R.color.transparent);
    }

    @Override
    protected void initContent() {
        // Intent values must be read first, because the adapter is given source below.
        readIntentParams();
        setContentView(com.novel.reader.lian.R.layout.activity_recharge_activities_layout);
        // Captured before any purchase, so the post-payment stat can tell a first VIP buy from a
        // renewal.
        isVipBuy = VipUtil.isVip();
        backBtnBg = (ImageView) findViewById(com.novel.reader.lian.R.id.back_btn_bg);
        recyclerView = (RecyclerView) findViewById(com.novel.reader.lian.R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(exposureTracker);
        stateView = (StateView) findViewById(com.novel.reader.lian.R.id.stateView);
        stateView.setStateListener(this);
        // View type 1 gets a pool size of 0, so its holders are never reused and are created anew
        // each time they scroll in.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 0);
        adapter = new ChargeAcAdapter(this);
        adapter.setSource(source);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ChargeAcAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, ChargeActiveBean chargeActiveBean) {
                if(isFinishing()){
                    return;
                }
                // Taps on a null offer, a zero or negative amount, or a status other than 0 do
                // nothing.
                if(chargeActiveBean == null || chargeActiveBean.amount <= 0){
                    return;
                }
                if(chargeActiveBean.status != 0){
                    return;
                }
                try {
                    // The switch is read for the click stat even when it blocks the purchase
                    // below. With no visible switch it counts as agreed.
                    boolean privacyEnable = true;
                    if(adapter != null && adapter.getPrivacySwitch() != null && adapter.getPrivacySwitch().getVisibility() == View.VISIBLE){
                        privacyEnable = adapter.getPrivacySwitch().isChecked();
                    }
                    // A position of -1 is reported under the same item code that the exposure
                    // tracker uses for the default offer.
                    if(position == -1){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("charge_activity_id", chargeActiveBean.ac_id);
                        jsonObject.put("source", source);
                        jsonObject.put("rule_id", ruleId);
                        jsonObject.put("privacy_check",privacyEnable ? 1 : 0);
                        StatManager.getInstance().reportClick(extSourceId(),
                                getPageCode(), "wkr11501", "wkr1150102", -1, query(),
                                System.currentTimeMillis(), getPagePosition(), jsonObject);
                    }else{
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("charge_activity_id", chargeActiveBean.ac_id);
                        jsonObject.put("source", source);
                        jsonObject.put("rule_id", ruleId);
                        jsonObject.put("privacy_check",privacyEnable ? 1 : 0);
                        StatManager.getInstance().reportClick(extSourceId(),
                                getPageCode(), "wkr11501", "wkr1150101", -1, query(),
                                System.currentTimeMillis(), getPagePosition(), jsonObject);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(adapter != null && adapter.getPrivacySwitch() != null && adapter.getPrivacySwitch().getVisibility() == View.VISIBLE && !adapter.getPrivacySwitch().isChecked()){//如果有隐私协议开关，并且没点击开关
                    // The click has already been logged above before this toast stops the
                    // purchase.
                    ToastUtil.showToast(com.novel.reader.lian.R.string.privacy_toast_tips);
                    return;
                }
                // Agreement is saved and reported here before startPayment, which checks the
                // switch again.
                if(adapter != null && adapter.getPrivacySwitch() != null && adapter.getPrivacySwitch().getVisibility() == View.VISIBLE){
                    PrefConfig.setHasAgreeProvancy(adapter.getPrivacySwitch().isChecked());
                    ChargePresenter.getInstance().reportPrivacyAgreed();
                }
                // Must be set before startPayment, because the order request and the stat objects
                // read it.
                selectedActive = chargeActiveBean;
                startPayment(chargeActiveBean.amount);
            }
        });
        findViewById(com.novel.reader.lian.R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChargeActivitiesActivity.this.finish();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // fade the back button background in once the list is scrolled past the header
                LinearLayoutManager layoutManager = (LinearLayoutManager) ChargeActivitiesActivity.this.recyclerView.getLayoutManager();
                // Holds the first fully visible position, or -1 when no row is fully visible,
                // which hides the background. Example: once rows 0 and 1 scroll off, it reads 2
                // and the background fades in over 300 ms.
                int visibleItemCount = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (visibleItemCount >= 2) {
                    // The visibility checks make each fade run only on a change, not on every
                    // scroll frame.
                    if (backBtnBg.getVisibility() == View.GONE) {
                        backBtnBg.setVisibility(View.VISIBLE);
                        Animation animation = new AlphaAnimation(0,1);
                        animation.setDuration(300);
                        backBtnBg.clearAnimation();
                        backBtnBg.startAnimation(animation);
                    }
                } else {
                    if (backBtnBg.getVisibility() == View.VISIBLE) {
                        backBtnBg.setVisibility(View.GONE);
                        Animation animation = new AlphaAnimation(1,0);
                        animation.setDuration(300);
                        backBtnBg.clearAnimation();
                        backBtnBg.startAnimation(animation);
                    }
                }
            }
        });
        // The same tag is reused by onRetry and onChargeChecked, so their replies pass the check
        // in handleChargeAcList.
        tag = tag + ChargeActivitiesActivity.this.toString();
        stateView.showLoading();
        ChargePresenter.getInstance().loadChargeActivities(tag);
        // Created once per instance, so onDestroy can unregister the same object.
        if(backListener == null){
            backListener = new ActivityCallbackHelper.ActivityCallback() {
                @Override
                public void onBackground(Activity activity) {
                    // Formats the back-home tip with the app name.
                    ToastUtil.show(String.format(getString(com.novel.reader.lian.R.string.back_home_care_tips), getString(com.qq.e.R.string.app_name)));
                }

                @Override
                public void onForeground(Activity activity) {

                }
            };
        }
        // Registered on the application-level helper, so the callback outlives configuration of
        // this view until onDestroy removes it.
        ActivityCallbackHelper.getInstance(this.getApplication()).register(backListener);
    }

    @Override
    public void onRetry() {
        // Repeats the initial list request with the same tag, so its reply passes the tag check.
        stateView.showLoading();
        ChargePresenter.getInstance().loadChargeActivities(tag);
    }

    @Override
    public void onPageReady() {

    }

    private void readIntentParams(){
        Intent intent = getIntent();
        // With this extra present, the value is kept as schemeUri and ARouter's injection fills
        // source, ruleId and ruleContentId from the extras. Otherwise each field is read only when
        // its extra exists and is left null when missing.
        if(intent.hasExtra("NTeRQWvye18AkPd6G")){
            schemeUri = intent.getStringExtra("NTeRQWvye18AkPd6G");
            ARouter.getInstance().inject(this);
        }else {
            schemeUri = null;
            if(intent.hasExtra("source")){
                source = intent.getStringExtra("source");
            }
            if(intent.hasExtra("rule_id")){
                ruleId = intent.getStringExtra("rule_id");
            }
            if(intent.hasExtra("rule_content_id")){
                ruleContentId = intent.getStringExtra("rule_content_id");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeAcList(ChargeActvitiesRespBean resp){
        // Replies for other instances or callers are ignored. The loading state is hidden only for
        // a matching reply.
        if(!tag.equals(resp.getTag())){
            return;
        }
        stateView.hide();
        if(resp.getCode() == 0){
            chargeData = resp.getData();
            // The list is rebuilt only when both title and sub-title are present. Otherwise an
            // earlier list stays, and the empty state appears only when nothing was loaded before.
            if(!TextUtils.isEmpty(chargeData.getCharge_title()) && !TextUtils.isEmpty(chargeData.getCharge_sub_title())){
                List<ChargeActiveBean> itmes = chargeData.getItems();
                // Placeholder row with a fixed ac_id. It takes index 0, so server items start at
                // position 1 in activeBeans and in the adapter.
                ChargeActiveBean nbean = new ChargeActiveBean();
                nbean.ac_id = "-999999";
                // A missing items list becomes an empty one, so the page still shows the
                // placeholder row.
                if(itmes == null){
                    itmes = new ArrayList<>();
                }
                itmes.add(0, nbean);
                // The search runs over the whole list, placeholder included.
                defaultBean = findDefaultBean(itmes);
                if(activeBeans == null){
                    activeBeans = new ArrayList<>();
                }
                // The list is cleared and refilled rather than replaced, so the adapter keeps the
                // same instance it received earlier.
                activeBeans.clear();
                activeBeans.addAll(itmes);
                adapter.setData(chargeData, activeBeans);
                adapter.notifyDataSetChanged();

                // Checks the rows already on screen, since the scroll listener fires only after a
                // scroll.
                exposureTracker.checkExposure(recyclerView);
            }else{
                if(activeBeans == null || activeBeans.isEmpty()){
                    stateView.showNoData();
                }
            }
        }else{
            // A non-zero code offers a retry through onRetry.
            stateView.showRetry();
        }
    }

    /**
     * Returns the first non-null item with is_default 1. It returns null when none has it or the
     * list is empty.
     */
    private ChargeActiveBean findDefaultBean(List<ChargeActiveBean> itmes) {
        for(ChargeActiveBean bean : itmes){
            if(bean == null){
                continue;
            }
            if(bean.is_default == 1){
                return bean;
            }
        }
        return null;
    }

    private void startPayment(double amount){
        //如果有隐私协议开关，并且没点击开关
        if(adapter != null && adapter.getPrivacySwitch() != null && adapter.getPrivacySwitch().getVisibility() == View.VISIBLE){
            if(!adapter.getPrivacySwitch().isChecked()){
                ToastUtil.showToast(com.novel.reader.lian.R.string.privacy_toast_tips);
                return;
            }
            PrefConfig.setHasAgreeProvancy(true);
            ChargePresenter.getInstance().reportPrivacyAgreed();
        }

        // After the privacy check, a non-positive amount or a missing default pay way ends the
        // attempt with no message.
        if(amount <= 0D){
            return;
        }
        String payWayCode = getPayWayCode();
        if(TextUtils.isEmpty(payWayCode)){
            return;
        }
        // Clears the previous purchase, so stale ids cannot match pay events or feed the discount
        // dialog.
        orderId = -1;
        fastPay = 0;
        chargeOrderData = null;
        // Connectivity is tested here only when the network check mode is 0. A failure is logged
        // with status -3 under the order-creation event code.
        if(UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(this)){
            ToastUtil.showToast(this, "加载失败，请检查网络后重试");

            JSONObject object = buildStatObject("-3", null);
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr2701016", -1, query(),
                    System.currentTimeMillis(), object);
            return;
        }
        // The loading dialog stays up until handleChargeOrder dismisses it.
        showLoading(null);
        // The chosen offer's pay params become the query of a fixed scheme URI, or an empty string
        // when there is no offer. The literals 17 and 13 match sourceid and charge_source_id in
        // buildStatObject. The reply arrives in handleChargeOrder under checkTag.
        ChargePresenter.getInstance().createChargeOrder(payWayCode, amount, true, 0, 17, selectedActive == null ? "" : "wkwnreader://com.novel.reader.lian?" + selectedActive.pay_params, "", checkTag, 0, 0, 0, "", 13);
    }

    /**
     * Returns the code of the default pay way from PayWayUtils, or an empty string when there is
     * none, which stops startPayment.
     */
    public String getPayWayCode(){
        PayWaysBean payWaysBean = PayWayUtils.getDefaultPayWay(this, null);
        return payWaysBean == null?"":payWaysBean.getCode();
    }

    /**
     * Reuses one BalanceDialog per activity. Nothing is shown once the activity is finishing.
     */
    public void showBalanceDialog(final int balance){
        if (isFinishing())
            return;

        if (payResultDialog == null) {
            payResultDialog = new BalanceDialog(this);
        }
        payResultDialog.showBalance(balance);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent aliPayEvent){
        // Only events for the order this page launched pass. handleChargeOrder sets
        // sessionStartTime to orderId after a launch or a fast-pay order.
        if(WKRApplication.getInstance().sessionStartTime != orderId){
            return;
        }
        // Success starts a server query instead of trusting the SDK. Cancel and failure both
        // cancel the order on the server and offer the discount dialog, and only cancel shows a
        // toast.
        if (PayEventCodes.ALI_PAY_SUCCESS == aliPayEvent.getCode()) {
            showLoading("正在查询支付结果...");
            // The reply comes back through handleChargeCheck, which dismisses the loading dialog.
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, checkTag, 0);

            JSONObject object = buildStatObject("0", aliPayEvent.getStatCode());
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr27010111", -1, query(),
                    System.currentTimeMillis(), object);
        } else if (PayEventCodes.ALI_PAY_CANCEL == aliPayEvent.getCode()) {
            ToastUtil.showToast(this, com.novel.reader.lian.R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();

            JSONObject object = buildStatObject("c_80002", aliPayEvent.getStatCode());
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr2701017", -1, query(),
                    System.currentTimeMillis(), object);

            showDiscountDialog();
        } else if (PayEventCodes.ALI_PAY_FAILURE == aliPayEvent.getCode()) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();

            JSONObject object = buildStatObject("c_80001", aliPayEvent.getStatCode());
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr2701017", -1, query(),
                    System.currentTimeMillis(), object);

            showDiscountDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent weiXinPayEvent){
        if(WKRApplication.getInstance().sessionStartTime != orderId){
            return;
        }
        // Same flow as the AliPayEvent handler, except the stat status and message come from the
        // event itself.
        int code = weiXinPayEvent.getTagResp();
        if (PayEventCodes.WX_PAY_SUCCESS == code) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, checkTag, 0);

            JSONObject object = buildStatObject(weiXinPayEvent.getStatCode(), weiXinPayEvent.getStatMsg());
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr27010111", -1, query(),
                    System.currentTimeMillis(), object);
        } else if (PayEventCodes.WX_PAY_CANCEL == code) {
            ToastUtil.showToast(this, com.novel.reader.lian.R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            JSONObject object = buildStatObject(weiXinPayEvent.getStatCode(), weiXinPayEvent.getStatMsg());
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr2701017", -1, query(),
                    System.currentTimeMillis(), object);

            showDiscountDialog();
        } else if (PayEventCodes.WX_PAY_FAILURE == code) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            JSONObject object = buildStatObject(weiXinPayEvent.getStatCode(), weiXinPayEvent.getStatMsg());
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr2701017", -1, query(),
                    System.currentTimeMillis(), object);

            showDiscountDialog();
        }
    }

    /**
     * Overrides the base handler. The flow matches the other pay handlers, except that cancel and
     * failure do not open the discount dialog.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent wifiEvent){
        if(WKRApplication.getInstance().sessionStartTime != orderId){
            return;
        }
        String tag = wifiEvent.getTag();
        if ("wifi_sdk_pay_success".equals(tag)) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, checkTag, 0);

            // The status strings here (0, c_40002, c_40001) mark this event type in the stats.
            JSONObject object = buildStatObject("0", "wifi pay success");
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr27010111", -1, query(),
                    System.currentTimeMillis(), object);
        } else if ("wifi_sdk_pay_cancel".equals(tag)) {
            ToastUtil.showToast(this, com.novel.reader.lian.R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            JSONObject object = buildStatObject("c_40002", "wifi pay cancel");
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr2701017", -1, query(),
                    System.currentTimeMillis(), object);

        } else if ("wifi_sdk_pay_failure".equals(tag)) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            JSONObject object = buildStatObject("c_40001", "wifi pay failed");
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr2701017", -1, query(),
                    System.currentTimeMillis(), object);

        }
    }

    /**
     * Uses the same tags as handleWifiEvent but its own stat codes. Cancel and failure also offer
     * the discount dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent aliPayEvent){
        if(WKRApplication.getInstance().sessionStartTime != orderId){
            return;
        }
        String tag = aliPayEvent.getTag();
        if ("wifi_sdk_pay_success".equals(tag)) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, checkTag, 0);

            JSONObject object = buildStatObject("0", "wifi sdk pay success");
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr27010111", -1, query(),
                    System.currentTimeMillis(), object);
        } else if ("wifi_sdk_pay_cancel".equals(tag)) {
            ToastUtil.showToast(this, com.novel.reader.lian.R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            JSONObject object = buildStatObject("c_70002", "wifi sdk pay cancel");
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr2701017", -1, query(),
                    System.currentTimeMillis(), object);

            showDiscountDialog();
        } else if ("wifi_sdk_pay_failure".equals(tag)) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            JSONObject object = buildStatObject("c_70001", "wifi sdk pay failed");
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr2701017", -1, query(),
                    System.currentTimeMillis(), object);

            showDiscountDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean resp){
        // Only replies to this page's createChargeOrder pass.
        if(!checkTag.equals(resp.getTag())){
            return;
        }
        // A usable order records its id, fast_pay and the reply, and logs success. It then either
        // queries directly when fast_pay is 1 or launches the SDK.
        if(resp.getCode() == 0 && resp.hasData()){
            orderId = resp.getData().getOrder_id();
            fastPay = resp.getData().fast_pay;
            chargeOrderData = resp.getData();
            JSONObject object = buildStatObject(String.valueOf(resp.getCode()), resp.getMessage());
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr2701016", -1, query(),
                    System.currentTimeMillis(), object);
            if(fastPay == 1){
                // Sets the match value before querying, in the same way the SDK path does.
                WKRApplication.getInstance().sessionStartTime = orderId;
                showLoading("正在查询支付结果...");
                ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, checkTag, 0);
                return;
            }
            if(payHelper == null){
                payHelper = new ChargeHelper();
            }
            // ChargeHelper starts the pay flow for the reply. The loading dialog closes either
            // way, because the SDK result arrives later as an event.
            PayWayUtils.PayResult payResult = payHelper.pay(this, resp.getData());
            dismissLoading();
            // Only a successful launch arms the event guard. When needCheck is set, it also arms
            // the onResume query. A failed launch is only logged.
            if(payResult.isSuccess()){
                WKRApplication.getInstance().sessionStartTime = orderId;
                pendingPayQuery = payResult.needCheck;
            }else {
                JSONObject object2 = buildStatObject(payResult.errorCode, payResult.errorMessage);
                StatManager.getInstance().onCustomEvent(extSourceId(),
                        getPageCode(), "wkr11501", "wkr2701017", -1, query(),
                        System.currentTimeMillis(), object2);
            }
        }else {
            String errMsg = resp.getMessage();
            // Code -3 shows the network tip, and 101023 asks for another pay way. Code 1 shows no
            // toast, and any other code shows the server message or a generic retry text.
            if(resp.getCode() == -3){
                ToastUtil.showToast(WKRApplication.getInstance(), com.novel.reader.lian.R.string.network_exception_tips);
            }else if(resp.getCode() == 101023){
                ToastUtil.showToast(WKRApplication.getInstance(), TextUtils.isEmpty(errMsg)?"请求支付异常，请选择其他支付方式": errMsg);
            }else if(resp.getCode() != 1){
                ToastUtil.showToast(WKRApplication.getInstance(), TextUtils.isEmpty(errMsg)?"加载失败，请重试": errMsg);
            }
            dismissLoading();
            // The stat status comes from ChargeErrorUtil instead of the raw code.
            JSONObject object = buildStatObject(String.valueOf(ChargeErrorUtil.getErrorCode(resp)), resp.getMessage());
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr2701016", -1, query(),
                    System.currentTimeMillis(), object);
        }
    }

    /**
     * Builds the shared payment stat payload from the current purchase fields. An empty status or
     * message is left out. Any exception is printed and the object built so far is returned.
     */
    private JSONObject buildStatObject(String status, String msg){
        JSONObject object = new JSONObject();
        try {
            object.put("orderid", orderId);
            object.put("payway", getPayWayCode());

            // Amount is an empty string when no offer is selected.
            object.put("amount", selectedActive == null ? "" : Double.valueOf(selectedActive.amount));
            if(!TextUtils.isEmpty(status)){
                object.put("status", status);
            }
            if(!TextUtils.isEmpty(msg)){
                object.put("message", msg);
            }
            object.put("source", source);
            object.put("rule_id", ruleId);
            object.put("rule_content_id", ruleContentId);
            // Every non-empty query parameter of the scheme URI is copied. These keys overwrite
            // source, rule_id and rule_content_id written above, and the keys written after the
            // loop overwrite them in turn: a parameter named sourceid still ends as 17.
            if(!TextUtils.isEmpty(schemeUri)){
                Uri schemeUriObj = Uri.parse(schemeUri);
                Set<String> paramNames = schemeUriObj.getQueryParameterNames();
                if(paramNames != null && paramNames.size() > 0){
                    for(String name : paramNames){
                        String value = schemeUriObj.getQueryParameter(name);
                        if(!TextUtils.isEmpty(value)){
                            object.put(name, value);
                        }
                    }
                }
            }
            object.put("charge_activity_id", selectedActive != null ? selectedActive.ac_id : "");
            // 17 and 13 are the same values sent in createChargeOrder.
            object.put("sourceid", 17);
            object.put("charge_source_id", 13);
            // 1 for a fast-pay order. It stays 0 before an order reply arrives, since startPayment
            // resets it.
            object.put("is_quickpay", fastPay);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return object;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean resp) {
        // Replies with any other tag, such as another instance's queries, are skipped.
        if(!checkTag.equals(resp.getTag())){
            return;
        }
        if(resp.getCode() == 0){
            onCheckResult(resp);
        }else{
            // Same handling as order creation: -3 shows the network tip, 1 stays silent, and other
            // codes show a generic failure toast.
            if (resp.getCode() == -3) {
                ToastUtil.showToast(this, com.novel.reader.lian.R.string.network_exception_tips);
            } else if (resp.getCode() != 1) {
                ToastUtil.show("充值失败");
            }

            String errMsg = resp.getMessage();
            // The fallback keeps the stat message non-empty.
            if(TextUtils.isEmpty(errMsg)){
                errMsg = "check charge from server failed";
            }
            dismissLoading();

            JSONObject object = buildStatObject(String.valueOf(ChargeErrorUtil.getErrorCode(resp)), errMsg);
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr2701017", -1, query(),
                    System.currentTimeMillis(), object);
        }
    }

    private void dismissLoading() {
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    private void onCheckResult(ChargeCheckRespBean resp) {
        dismissLoading();
        // State 2 counts as paid. Any other state, or a missing body, opens the query dialog so
        // the user can ask again.
        if (resp != null && resp.getData() != null && resp.getData().getState() == 2)
        {
            onChargeChecked(resp);
        }else{
            showPayQueryDialog();
            // The stat message records the state. Example: state 1 gives state_1, and a missing
            // body gives just state_.
            String errMsg = "state_";
            if(resp != null && resp.getData() != null){
                errMsg += resp.getData().getState();
            }
            JSONObject object = buildStatObject("c_10001", errMsg);
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr2701017", -1, query(),
                    System.currentTimeMillis(), object);
        }
    }

    private void onChargeChecked(ChargeCheckRespBean chargeRespBean) {
        // Reloads the offers after payment, reusing the list tag so the reply is accepted.
        ChargePresenter.getInstance().loadChargeActivities(tag);
        // Closes a query dialog that is still open when the confirmation came from it or from the
        // discount dialog.
        if (payQueryDialog != null && payQueryDialog.isShowing()) {
            payQueryDialog.dismiss();
        }

        // With VIP info, the user and the bus are updated, a VIP or balance dialog opens, and a
        // balance toast shows too. Without it, only the balance dialog opens. Both show balance
        // plus coupon: a balance of 500 with a coupon of 100 shows 600.
        if (chargeRespBean.getData().getVip_info() != null) {
            User.get().setVipInfo(chargeRespBean.getData().getVip_info());
            EventBus
                    .getDefault()
                    .post(new VipStatusChangedEvent(chargeRespBean.getData()
                            .getVip_info()));
            int supplementSignNum = chargeRespBean.getData()
                    .getNew_supplement_sign_count();
            int payCoupon = chargeRespBean.getData().getPay_coupon();
            showVipBuyDialog(
                    chargeRespBean,
                    chargeRespBean.getData().getVip_info(), supplementSignNum,
                    payCoupon);
            showPaySuccessTip(chargeRespBean.getData().getBalance()
                    + chargeRespBean.getData().getCoupon());

            // Logged only for ordinary, non-discount orders. vipbuytype reflects isVipBuy before
            // it is refreshed below.
            if(chargeRespBean.getData().isNotDiscountOrder()){
                try {
                    JSONObject object = new JSONObject();
                    object.put("vipsourceid", 2);
                    object.put("source", source);
                    // Price id and days fall back to 0 when no offer is selected.
                    object.put("vippriceid", selectedActive == null ? 0 : selectedActive.vip_price_id);
                    object.put("vipdays", selectedActive == null ? 0: selectedActive.vip_days);
                    if(isVipBuy){
                        object.put("vipbuytype", 1);
                    }else {
                        object.put("vipbuytype", 0);
                    }
                    StatManager.getInstance().onCustomEvent(extSourceId(), "wkr27",
                            "wkr2701", "wkr27010253", -1, null, System.currentTimeMillis(), object);
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }
            }
            // Refreshed last, so the stat above reports the status before this purchase. Any value
            // other than NOT_VIP counts as VIP.
            isVipBuy = chargeRespBean.getData().getVip_info() != null && chargeRespBean.getData()
                    .getVip_info().getIs_vip() != VipType.NOT_VIP;
        } else {

            showBalanceDialog(chargeRespBean.getData().getBalance()
                    + chargeRespBean.getData().getCoupon());

        }

        // The final wkr2701017 status event is also skipped for discount orders.
        if(chargeRespBean.getData().isNotDiscountOrder()){
            JSONObject object = buildStatObject(String.valueOf(chargeRespBean.getCode()), chargeRespBean.getMessage());
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(), "wkr11501", "wkr2701017", -1, query(),
                    System.currentTimeMillis(), object);
        }
    }

    private void showVipBuyDialog(ChargeCheckRespBean chargeRespBean, VipInfoBean info, int supplementSignNum, int payCoupon) {
        // Only VIP status opens VipBuyDialog. Any other status, including null info, falls back to
        // the balance dialog.
        if (info != null && info.getIs_vip() == VipType.VIP) {
            new VipBuyDialog(this, info, supplementSignNum, payCoupon, isVipBuy, false)
                    .show();
        } else {
            showBalanceDialog(chargeRespBean.getData().getBalance()
                    + chargeRespBean.getData().getCoupon());
        }
    }

    private void showPayQueryDialog() {
        if(isFinishing()){
            return;
        }

        // Created once together with its listener. Later calls only show it again.
        if (payQueryDialog == null) {
            payQueryDialog = new PayCheckDialog(this);
            payQueryDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    showLoading("正在查询支付结果...");
                    // Confirm re-queries the current order, and cancel offers the discount order.
                    ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, 0, checkTag);
                }

                @Override
                public void onCancel() {
                    showDiscountDialog();
                }
            });
        }


        if(payQueryDialog != null) {
            payQueryDialog.show();
        }
    }

    /**
     * Opens only when the order reply carried discount_pay. Before showing, it stamps this order's
     * id as last_order_id. A payment confirmed in that dialog goes through onChargeChecked like a
     * normal one. Returns whether the dialog was shown.
     */
    private boolean showDiscountDialog() {
        if (chargeOrderData != null && chargeOrderData.discount_pay != null) {
            chargeOrderData.discount_pay.last_order_id = chargeOrderData.getOrder_id();
            DiscountOrderDialog dialog = new DiscountOrderDialog(this);
            dialog.setDiscountPay(chargeOrderData.discount_pay);
            // The dialog's stats use this page's code and the list item code.
            dialog.setStatParams(getPageCode(), "wkr1150101", extSourceId());
            dialog.setChargeCheckListener(new DiscountOrderDialog.ChargeCheckListener() {
                @Override
                public void onChargeChecked(ChargeCheckRespBean chargeCheckRespBean) {
                    ChargeActivitiesActivity.this.onChargeChecked(chargeCheckRespBean);
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    private void showPaySuccessTip(int balance){
        try {
            // The toast puts the balance number between the success text and the unit. Only that
            // number is colored.
            SpannableStringBuilder builder = new SpannableStringBuilder(getString(com.novel.reader.lian.R.string.pay_success) + ", 账户余额 ");
            SpannableString spanString = new SpannableString(String.valueOf(balance));

            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(WKRApplication.getInstance(), com.novel.reader.lian.R.color.red_main));
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the color covers exactly the digits.
            spanString.setSpan(span, 0,spanString.length(), 33);
            builder.append(spanString);
            builder.append(" 点");
            ToastUtil.show(builder);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    private void showLoading(String text) {
        try {
            // Created lazily with the inherited context and reused for every later loading state.
            if(loadingDialog == null){
                loadingDialog = new LoadingDialog(context);
            }
            // An empty or null text shows the dialog's default message.
            if (TextUtils.isEmpty(text)) {
                loadingDialog.showLoading();
            } else {
                loadingDialog.showLoading(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on, so the state view can react to returning from the settings that
        // onOpenSettings opened.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener registered in initContent, so the background toast stops once
        // the page is destroyed.
        ActivityCallbackHelper.getInstance(WKRApplication.getInstance()).unregister(backListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On returning from the pay SDK, the flag is cleared first so the query runs only once.
        if (pendingPayQuery) {
            pendingPayQuery = false;
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, checkTag, 0);
        }else if(orderId > 0){
            if (payQueryDialog != null && payQueryDialog.isShowing()) {
                ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, checkTag, 0);
            }
        }
    }


}
