/*
 * Exercises the charge activity list, the deep charge page, the discount order page and the
 * router's charge and coupon-history interceptors under Robolectric, against a backend server
 * started for each test. setUp sets the agreement, permission and first-open flags and saves an
 * account, then reruns the application's onCreate; most tests then call startApp to go from
 * WelcomeActivity to MainActivity. Pages are opened by router links: openLink and openedPage poll
 * for the started Intent, and start builds the activity and keeps its controller so tearDown can
 * destroy it. Orders are made directly through ChargeService with order() and marked paid by
 * posting to the backend with notifyPaid. waitFor and findText do the polling and the view search.
 */
package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.network.service.ChargeService;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ConfigStore;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.stub.backend.StubBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The charge activities, deep charge and discount order pages, each opened by its router link
 * after the app's start (user 10001 of the data set, 120 points), and the router's charge and
 * coupon-history interceptors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChargePagesFlowTest {
    private StubBackendServer server;
    /**
     * Every controller built by start, so tearDown can destroy the activities a test leaves open.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test, so every test reads the application afresh.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        PrefConfig.setHasAgreeProvancy(true);
        PrefConfig.setHasAgreeServiceProvancy(true);
        PrefConfig.setNeedShowProvancy(false);
        ReaderSettings.getInstance().setFirstOpen(true);
        ReaderPrefs.setLauncherRequestPermission(true);
        // Granted on the application's shadow before onCreate runs below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        User.get().saveAccount("", "9v", new User.UserAccount());
        // Robolectric already created the application before setUp; calling onCreate again makes
        // it start with the preferences, account and backend URL set above.
        app.onCreate();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Only activities not yet destroyed are taken through pause, stop and destroy, in
            // lifecycle order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
        // Restored to the value setUp gives it.
        ReaderSettings.getInstance().setFirstOpen(true);
    }

    @Test
    public void chargeActivitiesListTheOffersAndAnOrderStaysUnpaidUntilPaid() throws Exception {
        startApp();
        // the user has not agreed to the pay terms yet: the page asks for its box first
        PrefConfig.setHasAgreeProvancy(false);
        ChargeActivitiesActivity page = start(openLink("wkwnreader://app/go/chargeAcList?source=wkr2701&rule_id=7"));
        View decor = page.getWindow().getDecorView();
        // The offer list comes from the backend, so the test waits until a row's title is drawn.
        waitFor(() -> findText(decor, "年度礼包 50元") != null, () -> null);
        assertNotNull(findText(decor, "充值特惠"));
        // The clickable row is the grandparent of its title TextView.
        View row = (View) findText(decor, "月度礼包 30元").getParent().getParent();
        row.performClick();
        assertEquals("请先阅读并同意用户协议和隐私政策", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The tests read the id of the last order made from sessionStartTime, so 0 here means no
        // order was created.
        assertEquals(0, WKRApplication.get().sessionStartTime);

        ((CheckBox) page.findViewById(R.id.pcb_privacy)).setChecked(true);
        row.performClick();
        // the default pay way pays on a web page; the user comes back without paying
        Intent h5 = waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, () -> shadowOf(app).getNextStartedActivity());
        assertEquals(WifiH5PayActivity.class.getName(), h5.getComponent().getClassName());
        long orderId = WKRApplication.get().sessionStartTime;
        // The last controller is the charge page; pausing and resuming it is the return from the
        // web page, which brings up the pay check dialog.
        controllers.get(controllers.size() - 1).pause().resume();
        PayCheckDialog check = waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayCheckDialog,
                () -> (PayCheckDialog) ShadowDialog.getLatestDialog());
        // Asks the backend directly: state 0 with the balance still at 120 points.
        ChargeCheckRespBean.DataBean order = ChargeService.getInstance().checkCharge("wechath5lv", orderId, 0).getData();
        assertEquals(0, order.getState());
        assertEquals(120, order.getBalance());

        // paid (the web page's provider tells the backend): 30 yuan bring 3000 points, the offer is taken
        notifyPaid(orderId);
        check.findViewById(R.id.ok).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BalanceDialog, () -> null);
        // 120 points plus the 3000 bought gives 3120.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前余额：3120 点"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reset to 0 so any order made by the next click would show as a non-zero id.
        WKRApplication.get().sessionStartTime = 0;
        ((View) findText(decor, "月度礼包 30元").getParent().getParent()).performClick();
        // About one second of real time and of looper time for an order to appear if the click
        // made one.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("a taken offer starts no order", 0, WKRApplication.get().sessionStartTime);
    }

    @Test
    public void deepChargeLinkMakesTheOrderOfItsAmountAndLeavesItUnpaid() throws Exception {
        startApp();
        // no amount: nothing to charge, the page closes at once
        DeepChargeActivity empty = start(openLink("wkwnreader://app/go/deepcharge?amount=0&pay_way=alisdkgirlnew"));
        // An amount of 0 gives nothing to charge, so the page finishes during setup.
        assertTrue(empty.isFinishing());

        DeepChargeActivity page = start(openLink("wkwnreader://app/go/deepcharge?amount=12&pay_way=alisdkgirlnew&sourceid=41"));
        // the Alipay stand-in answers unpaid: the order is cancelled and the page closes
        waitFor(() -> "已取消充值".contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast())), () -> null);
        assertTrue(page.isFinishing());
        long orderId = WKRApplication.get().sessionStartTime;
        // Waits until the backend reports state 3 for the order, then reads the order once more
        // for the balance checks.
        ChargeCheckRespBean.DataBean order = waitFor(() -> ChargeService.getInstance().checkCharge("alisdkgirlnew",
                orderId, 0).getData().getState() == 3, () -> ChargeService.getInstance().checkCharge("alisdkgirlnew", orderId, 0).getData());
        // Neither the backend's balance nor the local user's has changed from 120.
        assertEquals(120, order.getBalance());
        assertEquals(120, User.get().getBalance());
    }

    @Test
    public void discountOrderPageOffersTheUnpaidOrderAgainAndOpensTheDeepCharge() throws Exception {
        startApp();
        // Amounts are in fen: 3000 fen is the 30.0 yuan the page shows and the amount the deep
        // charge page receives.
        long unpaid = order(3000, 2);
        PayDiscountOrderActivity page = start(openLink("wkwnreader://app/go/discountorder?last_order_id=" + unpaid + "&from=1"));
        View decor = page.getWindow().getDecorView();
        waitFor(() -> findText(decor, "待支付30.0元，可得3300点") != null, () -> null);
        assertNotNull(findText(decor, "660点赠送共得3300+660点"));
        assertNotNull(findText(decor, "3秒后自动跳转支付"));

        // the count-down ends on the deep charge page, for the same amount, replacing the unpaid order
        Intent deep = openedPage(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)));
        assertEquals(DeepChargeActivity.class.getName(), deep.getComponent().getClassName());
        assertEquals(30.0, deep.getDoubleExtra("amount", 0), 0);
        assertEquals(unpaid, deep.getLongExtra("last_order_id", 0));

        // an order already paid has no discount: the page closes
        long paid = order(600, 1);
        notifyPaid(paid);
        PayDiscountOrderActivity closed = start(openLink("wkwnreader://app/go/discountorder?last_order_id=" + paid));
        waitFor(closed::isFinishing, () -> null);
        assertEquals("订单已支付", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The charge link opens the charge page, or the new charge page while the server's remad
     * button config is 2; the coupon-history link opens its page (the user's vouchers), or the
     * my-coupon page while the app feature is on. The link's parameters go along.
     */
    @Test
    public void chargeAndCouponHistoryInterceptorsChooseThePage() throws Exception {
        // Before startApp no server config is loaded, so the charge link still opens
        // ChargeActivity.
        assertEquals(ChargeActivity.class.getName(), openLink("wkwnreader://app/go/charge?source=a").getComponent().getClassName());
        startApp();
        // the start's switch config turns the app feature on; first without it
        ReaderSettings.getInstance().setAppFeatureEnabled(false);
        CouponHistoryActivity history = start(openLink("wkwnreader://app/go/couponhistory"));
        waitFor(() -> findText(history.getWindow().getDecorView(), "充30减3元\n充值满30元可用") != null, () -> null);

        // Writes the remad button value 2 into the "config_store" preferences, and reload makes
        // ConfigStore read it.
        app.getSharedPreferences("config_store", Context.MODE_PRIVATE).edit().putString("config", "{\"0602remadbutton\":2}").commit();
        ConfigStore.reload();
        // The feature flag is written through ReaderSettings' private PreferenceStore, reached by
        // reflection.
        Field store = ReaderSettings.class.getDeclaredField("store");
        store.setAccessible(true);
        com.zennora.reader.config.PreferenceStore settings = (com.zennora.reader.config.PreferenceStore) store.get(ReaderSettings.getInstance());
        settings.putBoolean("key_app_feature_enabled", true);
        Intent charge = openLink("wkwnreader://app/go/charge?source=a");
        assertEquals(NewChargeActivity.class.getName(), charge.getComponent().getClassName());
        // The interceptor sends the link on as /go/newcharge and keeps its query, which the raw
        // URI extra carries.
        assertTrue(charge.getStringExtra(com.alibaba.android.arouter.launcher.ARouter.RAW_URI).endsWith("/go/newcharge?source=a"));
        Intent coupon = openLink("wkwnreader://app/go/couponhistory?page_index=1");
        assertEquals(MyCouponActivity.class.getName(), coupon.getComponent().getClassName());
        // The query's page_index reaches the page as an int extra.
        assertEquals(1, coupon.getIntExtra("page_index", 0));
        // the settings and the config read outlive the test
        settings.putBoolean("key_app_feature_enabled", false);
        app.getSharedPreferences("config_store", Context.MODE_PRIVATE).edit().clear().commit();
        ConfigStore.reload();
    }

    /** A charge order of the data set's user, made the way the pages make it; its id. */
    private static long order(int fen, int itemId) {
        // The same fields the pages send: pay way, amount in fen and item id.
        Map<String, Object> body = new HashMap<>();
        body.put("pay_way", "alisdkgirlnew");
        body.put("amount", fen);
        body.put("item_id", itemId);
        return ChargeService.getInstance().createOrder(body).getData().getOrder_id();
    }

    /** What a pay provider does once an order was paid: it tells the backend. */
    private static void notifyPaid(long orderId) throws Exception {
        // The property's URL is joined to the path without a separator, so it must end in '/'.
        HttpURLConnection notify = (HttpURLConnection) new URL(System.getProperty(
                HostSwitchConfig.BACKEND_URL_PROPERTY) + "v1/pay/notify?order_id=" + orderId).openConnection();
        notify.setRequestMethod("POST");
        // getResponseCode sends the POST; anything but 200 fails the test.
        assertEquals(200, notify.getResponseCode());
    }

    /** The router runs its interceptors on its own threads, then starts the page on the main thread. */
    private Intent openLink(String url) throws InterruptedException {
        // openUrl must report the link as handled before the test waits for the page.
        assertTrue(ActivityNavigator.openUrl(app, url));
        return openedPage(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)));
    }

    /**
     * Up to 80 rounds of a 50 ms sleep plus the given idle; getNextStartedActivity takes the first
     * Intent the application started, else the test fails with "no page opened".
     */
    private Intent openedPage(Runnable idle) throws InterruptedException {
        for (int i = 0; i < 80; i++) {
            Thread.sleep(50);
            idle.run();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        throw new AssertionError("no page opened");
    }

    private void startApp() throws Exception {
        // WelcomeActivity must hand over to MainActivity, which is then started too, so later
        // links start from a running main page.
        WelcomeActivity welcome = start(new Intent(app, WelcomeActivity.class));
        Intent next = waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null,
                () -> shadowOf(welcome).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        start(next);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent) throws Exception {
        // The class comes from the Intent's component name; the unchecked cast trusts the caller's
        // expected type.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume to visible before the test
        // uses it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Polls for up to 30 seconds of wall time, advancing the looper 200 ms and sleeping 50 ms a
     * round; value is read once, only after ready holds.
     */
    private static <V> V waitFor(BooleanSupplier ready, Supplier<V> value) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30_000;
        while (!ready.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            looper.idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        return value.get();
    }

    /**
     * Depth-first: returns the first TextView whose text equals the string exactly, or null when
     * none does.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
