/*
 * Runs the app's purchase paths end to end under Robolectric against a local StubBackendServer.
 * startApp launches WelcomeActivity and follows it to MainActivity, signed in as user 10001. From
 * there the tests open the charge, VIP, sign-in VIP, chapter-download and reader pages through
 * ActivityNavigator or intents. Every page is built by start, which records its controller so
 * tearDown can destroy it. Because the answers arrive after a click or setup() returns, each step
 * polls with waitFor, and outcomes are read from views and toasts and from the backend, either
 * through the app's services or through the direct HTTP helpers notifyPaid and orderAmount.
 */
package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonParser;
import com.novel.reader.lian.R;
import com.zennora.reader.adapter.ReaderCacheManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.VipBuyDialog;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.presenter.ChapterCache;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.network.service.ChargeService;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.view.VipSubscribeView;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.UserUtils;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J15-J17 from the app's start, against the stand-in backend: the device signed in before as
 * user 10001 of the data set (120 points), so the app signs in as that user and opens MainActivity;
 * the pages are then opened the way the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseFlowTest {
    /**
     * Wall-clock limit for each waitFor; a wait that exceeds it fails with "timed out".
     */
    private static final long WAIT_MS = 30_000;

    private StubBackendServer server;
    /**
     * Every controller built by start, in start order; the VIP test resumes the last of these.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        // The privacy flags, first-open flag, permission flag and granted permissions are all set
        // before the application's onCreate runs again below, so its start-up reads them already
        // set.
        PrefConfig.setHasAgreeProvancy(true);
        PrefConfig.setHasAgreeServiceProvancy(true);
        PrefConfig.setNeedShowProvancy(false);
        ReaderSettings.getInstance().setFirstOpen(true);
        ReaderPrefs.setLauncherRequestPermission(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // An account is stored on the device before any page opens; startApp then expects the app
        // to have signed in as id 10001.
        User.get().saveAccount("", "9v", new User.UserAccount());
        RuntimeEnvironment.getApplication().onCreate();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Controllers whose activity is already destroyed are skipped, so destroy is not
            // driven twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
        // the settings' store outlives the test (a static field): later tests expect a new install
        ReaderSettings.getInstance().setFirstOpen(true);
    }

    @Test
    public void chargeTakesTheVoucherOffAndAnOrderLeftUnpaidKeepsTheBalance() throws Exception {
        ChargeActivity charge = openCharge(startApp());
        // the amount field left empty: nothing to charge, no order
        charge.findViewById(R.id.et_price).requestFocus();
        charge.findViewById(R.id.btn_recharge).performClick();
        assertEquals("充值金额需大于0元", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The tests read WKRApplication.sessionStartTime as the id of the latest order; it is
        // still 0 here, so the empty amount made no order.
        assertEquals(0, WKRApplication.get().sessionStartTime);
        // the voucher's minimum is 30 yuan (3000 fen): not met by the 6-yuan item
        ((View) findText(charge.getWindow().getDecorView(), "¥6").getParent()).performClick();
        // The 6-yuan item is below the voucher's 30-yuan minimum, so the button asks the full 6.0
        // with no voucher text.
        assertEquals("立即支付6.0元", ((TextView) charge.findViewById(R.id.btn_recharge)).getText().toString());

        ((View) findText(charge.getWindow().getDecorView(), "送300点").getParent()).performClick();
        // the user's voucher 充30减3元 takes 3 yuan off the 30
        assertEquals("立即支付27.0元（券已减3.0元）", ((TextView) charge.findViewById(R.id.btn_recharge)).getText().toString());
        Thread.sleep(1100); // the page takes one recharge tap a second
        charge.findViewById(R.id.btn_recharge).performClick();

        // PayTask is not shadowed in this test, and the page reports the charge as cancelled.
        waitFor(() -> "已取消充值".contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast())), () -> null);
        // The balance stays at the account's 120 points.
        assertEquals(120, User.get().getBalance());
        // The order made by the second tap is the one now held in sessionStartTime.
        long orderId = WKRApplication.get().sessionStartTime;
        // The assertion message names backend state 3 as made and cancelled, unpaid. The amount
        // the backend holds is 3000 fen less the 300-fen voucher: 2700.
        assertEquals("the order was made and cancelled, unpaid", 3,
                ChargeService.getInstance().checkCharge("alisdkgirlnew", orderId, 0).getData().getState());
        assertEquals("the order asks the price less the voucher", 2700, orderAmount(orderId));
    }

    /**
     * Installs PaidPayTask as the shadow of the SDK's PayTask; instrumentedPackages has
     * Robolectric instrument that package so the shadow takes effect.
     */
    @Test
    @Config(shadows = PurchaseFlowTest.PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void chargePaidThroughThePayStandInSetToPaidGrowsTheBalance() throws Exception {
        ChargeActivity charge = openCharge(startApp());
        ((View) findText(charge.getWindow().getDecorView(), "送300点").getParent()).performClick();
        // No voucher text is checked here; the order is paid through PaidPayTask's notify.
        charge.findViewById(R.id.btn_recharge).performClick();

        // 30 yuan bought 3000 points and 300 more as a gift
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BalanceDialog, () -> null);
        // 120 points before, plus 3000 bought with 30 yuan, plus 300 given: 120 + 3000 + 300 =
        // 3420.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前余额：3420 点"));
        // State 2 is the paid state, set by the notify that PaidPayTask sent for this order.
        assertEquals(2, ChargeService.getInstance().checkCharge("alisdkgirlnew",
                WKRApplication.get().sessionStartTime, 0).getData().getState());
    }

    @Test
    public void vipShownAndLeftUnpaidUntilThePayPageReportsPayment() throws Exception {
        MainActivity main = startApp();
        ActivityNavigator.openVip(main, "wkr680101");
        VipActivity vip = start(shadowOf(main).getNextStartedActivity());
        // The item names appear only once the VIP list has come back from the backend.
        waitFor(() -> findText(vip.getWindow().getDecorView(), "季度会员") != null, () -> null);
        assertNotNull(findText(vip.getWindow().getDecorView(), "年度会员"));
        vip.findViewById(R.id.tv_buy_or_pay).performClick();

        // the app's default pay way pays on a web page; the user comes back without paying
        Intent h5 = waitFor(() -> shadowOf(vip).peekNextStartedActivity() != null, () -> shadowOf(vip).getNextStartedActivity());
        assertEquals(WifiH5PayActivity.class.getName(), h5.getComponent().getClassName());
        // The web pay URL must end in the id of the order just made, which ties the page to the
        // order read from sessionStartTime.
        long orderId = WKRApplication.get().sessionStartTime;
        assertTrue(h5.getStringExtra("wkwnreader.intent.extra.WEBVIEW_URL").endsWith("order_id=" + orderId));
        // 15 yuan is 1500 fen; less the 200-fen voucher this gives 1300.
        assertEquals("连续包月 (15 yuan) less the voucher 开通会员减2元", 1300, orderAmount(orderId));
        // Pausing and resuming the last page built, the VIP page, plays the user's return from the
        // web page; the VIP page then shows PayCheckDialog.
        controllers.get(controllers.size() - 1).pause().resume();
        PayCheckDialog check = waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayCheckDialog,
                () -> (PayCheckDialog) ShadowDialog.getLatestDialog());
        // State 0 means still unpaid; neither the backend's VIP info nor the stored account shows
        // VIP.
        assertEquals(0, ChargeService.getInstance().checkCharge("wechath5lv", orderId, 1).getData().getState());
        assertEquals(0, ChargeService.getInstance().getVipInfo("", 0, 0).getData().getVip_info().getIs_vip());
        assertEquals(0, User.get().getAccount().is_vip);

        // asking again while unpaid keeps asking; once the web page's provider reports the payment, the asking ends
        check.findViewById(R.id.ok).performClick();
        // This waits only until the dialog is seen showing after the tap, which confirms the
        // unpaid ask left it up.
        waitFor(check::isShowing, () -> null);
        // Posts the provider's paid notice; the next tap on ok then finds the order paid, closes
        // the check and leads to VipBuyDialog.
        notifyPaid(orderId);
        check.findViewById(R.id.ok).performClick();
        waitFor(() -> !check.isShowing() && ShadowDialog.getLatestDialog() instanceof VipBuyDialog, () -> null);
        assertEquals(1, ChargeService.getInstance().getVipInfo("", 0, 0).getData().getVip_info().getIs_vip());
    }

    @Test
    public void signInVipPageFromTheSignInBannerShowsTheItemsAndLeavesBuyingUnpaid() throws Exception {
        // the sign-in page offers VIP only to users it is open to: the data set's user, with VIP open
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("vipopen");
        // Copies every file of stubs/backend-data into a temp directory, so the edit below changes
        // only this test's copy.
        for (File f : new File("stubs/backend-data").listFiles()) {
            java.nio.file.Files.copy(f.toPath(), data.resolve(f.getName()));
        }
        java.nio.file.Path users = data.resolve("users.json");
        // Inserts "vip_open": 1 after each exact occurrence of "is_vip": 0, followed by a comma; a
        // user written with other spacing would not change.
        java.nio.file.Files.write(users, new String(java.nio.file.Files.readAllBytes(users), "UTF-8")
                .replace("\"is_vip\": 0,", "\"is_vip\": 0, \"vip_open\": 1,").getBytes("UTF-8"));
        // The server from setUp is stopped and a new one started on the edited data; the property
        // is set again to the new server's URL before the app starts.
        server.stop();
        server = new StubBackendServer(data.toFile());
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        MainActivity main = startApp();
        SignInActivity signIn = start(new Intent(main, SignInActivity.class));
        // Waits until the sign-in page shows its VIP banner.
        waitFor(() -> signIn.findViewById(R.id.ll_vip_banner).getVisibility() == View.VISIBLE, () -> null);
        signIn.findViewById(R.id.ll_vip_banner).performClick();
        // The banner click started SignInVipActivity; start builds it from that intent.
        SignInVipActivity page = start(shadowOf(signIn).getNextStartedActivity());
        waitFor(() -> findText(page.getWindow().getDecorView(), "季度会员") != null, () -> null);
        assertNotNull(findText(page.getWindow().getDecorView(), "年度会员"));

        page.findViewById(R.id.tv_pay).performClick();
        // sessionStartTime turns non-zero once the tv_pay tap has made an order.
        waitFor(() -> WKRApplication.get().sessionStartTime != 0, () -> null);
        long orderId = WKRApplication.get().sessionStartTime;
        // The order is anything but paid state 2, so the user stays non-VIP on the backend and in
        // the stored account.
        assertTrue(ChargeService.getInstance().checkCharge("wechath5lv", orderId, 1).getData().getState() != 2);
        assertEquals(0, ChargeService.getInstance().getVipInfo("", 0, 0).getData().getVip_info().getIs_vip());
        assertEquals(0, User.get().getAccount().is_vip);
    }

    @Test
    public void chaptersBoughtWithPointsAreDownloadedAndReadable() throws Exception {
        MainActivity main = startApp();
        // the reader's 目录 opens the book's chapter list; a paid chapter's lock opens the download page
        ActivityNavigator.openReadBookChapter(main, 500, 501, 0);
        // The navigator opened book 500 at chapter 501; the intent is taken from MainActivity's
        // shadow.
        ReadBookActivity reader = start(shadowOf(main).getNextStartedActivity());
        // The reader's menu is used only after readController reports ready.
        waitFor(() -> reader.readController.isReady(), () -> null);
        reader.findViewById(R.id.chapter_list).performClick();
        BookChapterActivity chapters = start(shadowOf(reader).getNextStartedActivity());
        // The row is taken as the parent of the chapter name's TextView; the supplier runs only
        // after that TextView is found.
        View row = waitFor(() -> findText(chapters.getWindow().getDecorView(), "第二章 白纸") != null,
                () -> (View) findText(chapters.getWindow().getDecorView(), "第二章 白纸").getParent());
        row.findViewById(R.id.tv_chapter_state).performClick();
        // The lock starts DownloadActivity for a result, so the intent is read with
        // getNextStartedActivityForResult.
        DownloadActivity download = start(shadowOf(chapters).getNextStartedActivityForResult().intent);
        waitFor(() -> findText(download.getWindow().getDecorView(), "第三章 静字") != null, () -> null);
        // Selects the second and third chapters (ids 502 and 503); the total shown for the two is
        // 60 points.
        for (String name : new String[]{"第二章 白纸", "第三章 静字"}) {
            ((View) findText(download.getWindow().getDecorView(), name).getParent()).performClick();
        }
        assertNotNull(findText(download.getWindow().getDecorView(), "60 点"));
        download.findViewById(R.id.download_button).performClick();

        waitFor(() -> "成功下载2章".contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast())), () -> null);
        // 120 - 60 = 60 points left.
        assertEquals(60, User.get().getBalance());
        assertNotNull(findText(download.getWindow().getDecorView(), "60 点"));
        String text = "第一层楼里只有一张桌子，桌上摆着一张白纸和一支笔。";
        // The bought chapter's text is now in the local cache under book 500, chapter 502.
        assertEquals(text, ReaderCacheManager.getInstance().get(500, 502));
        // the backend now serves the bought chapters' text to the app's chapter request, not the others'
        assertEquals(text, BookService.getInstance().getChapter(500, 502).getData().getContent());
        // Chapter 504 was not bought, so the backend sends empty content for it.
        assertEquals("", BookService.getInstance().getChapter(500, 504).getData().getContent());

        // back to the chapter list and on to the open reader, which reads the bought chapter without buying it again
        // back: on a device Activity.onBackPressed ends in the page's finish(), which Robolectric's back skips
        download.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
        // Robolectric does not deliver the download page's result, so it is handed to the chapter
        // list, with the download intent as the request.
        shadowOf(chapters).receiveResult(download.getIntent(), shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
        chapters.onBackPressed();
        // Chapter 502 must be unlocked in the reader before the turn, or the turn would meet a
        // lock.
        waitFor(() -> !reader.readController.isLocked(502) && reader.readController.isReady(), () -> null);
        // Drops the intents started so far, so the check below sees only starts caused by the
        // turn.
        shadowOf(reader).clearNextStartedActivities();
        reader.findViewById(R.id.next_chapter).performClick();
        assertEquals(502, reader.readController.getCurrentChapterModel().id);
        StringBuilder page = new StringBuilder();
        // Lines are joined with no separator, so a phrase broken across two lines still matches.
        for (com.zennora.reader.engine.PageLine line : reader.readController.getCurrentPage().lines) {
            page.append(line.content);
        }
        assertTrue(page.toString().contains("一张白纸和一支笔"));
        assertEquals("no buy page", null, shadowOf(reader).peekNextStartedActivity());
        assertEquals(60, User.get().getBalance());
    }

    /**
     * A batch costs its chapters' prices; a stale price and a balance too small buy nothing; on the
     * download page, chapters costing more than the balance open the top-up with the shortfall.
     */
    @Test
    public void batchPricesAndTooLittleBalance() throws Exception {
        // The balance starts at the account's 120 points.
        MainActivity main = startApp();
        // Loads book 500's chapter list before the download page opens on it.
        ChapterCache.getInstance().downloadChapterList(500, true);
        DownloadActivity download = start(new Intent(main, DownloadActivity.class).putExtra("wkwnreader.intent.extra.BOOK_ID", 500));
        waitFor(() -> findText(download.getWindow().getDecorView(), "第六章 灯明") != null, () -> null);
        // Selects five paid chapters, 502 to 506.
        for (String name : new String[]{"第二章 白纸", "第三章 静字", "第四章 风起", "第五章 接诗", "第六章 灯明"}) {
            ((View) findText(download.getWindow().getDecorView(), name).getParent()).performClick();
        }
        // Five chapters at 30 points cost 150 against the 120 balance: 30 points short, shown as 1
        // yuan to charge.
        assertNotNull(findText(download.getWindow().getDecorView(), "余额不足，还差 30 点，需充值 1 元"));

        BookService books = BookService.getInstance();
        List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options =
                books.getSubscribeFaceValue(500, 502).getData().getOptions();
        // Options priced from chapter 502: option 1 asks 90 and option 3 asks 150, while option 2
        // is disabled.
        assertEquals(90, options.get(1).getAmount());
        assertTrue(options.get(2).isDisable());
        assertEquals(150, options.get(3).getAmount());
        // Three chapters offered at the stale 60 fail with code 2 and leave 120. At the current 90
        // they succeed with code 0, leaving 30. Two more at 60 then fail with code 3, since 30 <
        // 60.
        assertEquals(2, books.batchBuyChapters(500, 502, 3, 60, 0, "", "", "", "", "").getCode());
        assertEquals(0, books.batchBuyChapters(500, 502, 3, 90, 0, "", "", "", "", "").getCode());
        assertEquals(3, books.batchBuyChapters(500, 502, 2, 60, 0, "", "", "", "", "").getCode());
        // With 502 to 504 bought, the first option from 502 now asks 30.
        assertEquals(30, books.getSubscribeFaceValue(500, 502).getData().getOptions().get(0).getAmount());
    }

    /**
     * The VIP panel tells its host each event under its own name: declining VIP where the panel
     * has no close button gives up (the host then offers the whole book), closing it goes back
     * to the host's own panel; both hide it.
     */
    @Test
    public void vipPanelEventsReachTheirOwnHooks() throws Exception {
        MainActivity main = startApp();
        // Inflated with no parent, then added over MainActivity's content so the panel is attached
        // to a window.
        VipSubscribeView panel = (VipSubscribeView) LayoutInflater.from(main).inflate(R.layout.stub_vip_subscribe, null);
        main.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        List<String> events = new ArrayList<>();
        // Each hook appends its name and page type, so the list records which hooks fired and in
        // what order; the other methods do nothing.
        panel.setVipSubscribeHelper(new VipSubscribeView.VipSubscribeHelper() {
            public Activity getActivity() { return main; }
            public void startActivityForResult(Intent intent, int requestCode) { }
            public void showLoading(String loadingText) { }
            public void hideLoading() { }
            public void onChargeFailed() { events.add("onChargeFailed"); }
            public void onVipSuccess() { events.add("onVipSuccess"); }
            public void onVipDismissed(int pageType) { events.add("onVipDismissed " + pageType); }
            public void onHiding(int pageType) { events.add("onHiding " + pageType); }
            public void onHidden() { events.add("onHidden"); }
            public void onGiveUp(int pageType) { events.add("onGiveUp " + pageType); }
            public String pageCode() { return "wkr70"; }
            public String extSourceId() { return ""; }
        });
        // The VIP info comes straight from the backend through ChargeService.
        VipListRespBean.DataBean vip = ChargeService.getInstance().getVipInfo("", 0, 0).getData();

        // The fifth argument is the page type the hooks report: 2 here, and 1 in the second show.
        panel.show(vip, 500, 0, 2, 2, "wkr250509");
        // Advances the looper one second, so the work that show posts has run before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        panel.findViewById(R.id.tv_single_subscribe_tips).performClick();
        // The exact list shows that declining fires onGiveUp then onHidden, with no onHiding.
        assertEquals(Arrays.asList("onGiveUp 2", "onHidden"), events);

        // Cleared so the second show's events are checked on their own.
        events.clear();
        panel.show(vip, 500, 0, 2, 1, "wkr70303");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        panel.findViewById(R.id.iv_vip_subscribe_back).performClick();
        // The back button reports onHiding with page type 1, then onHidden, and no onGiveUp.
        assertEquals(Arrays.asList("onHiding 1", "onHidden"), events);
    }

    /**
     * The Alipay stand-in set to paid, for tests only: the pay provider tells the backend the order
     * (named in the order string) was paid, and the SDK answers 9000.
     */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Takes the digits after the last "order_id=" in the order string
         * (".../pay?order_id=42&x=1" gives 42) and reports that order paid. It answers
         * resultStatus 9000 without showing anything. A string with no order_id= is left unchanged
         * by replaceAll, so parseLong throws.
         */
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) throws Exception {
            notifyPaid(Long.parseLong(orderInfo.replaceAll(".*order_id=(\\d+).*", "$1")));
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            return result;
        }
    }

    /** What a pay provider does once an order was paid: it tells the backend. */
    private static void notifyPaid(long orderId) throws Exception {
        // The path is appended to the backend URL from the property, so that URL must end with
        // "/"; any status other than 200 fails the test.
        HttpURLConnection notify = (HttpURLConnection) new URL(System.getProperty(
                HostSwitchConfig.BACKEND_URL_PROPERTY) + "v1/pay/notify?order_id=" + orderId).openConnection();
        notify.setRequestMethod("POST");
        assertEquals(200, notify.getResponseCode());
    }

    /** The amount (fen) the backend holds for the user's order: what its pay page asks. */
    private static int orderAmount(long orderId) throws Exception {
        // A GET carrying the signed-in user's token in X-Token; the result is the integer at
        // data.amount in the JSON reply.
        HttpURLConnection status = (HttpURLConnection) new URL(System.getProperty(
                HostSwitchConfig.BACKEND_URL_PROPERTY) + "v1/charge/status?order_id=" + orderId).openConnection();
        status.setRequestProperty("X-Token", UserUtils.getToken());
        return JsonParser.parseReader(new InputStreamReader(status.getInputStream(), "UTF-8"))
                .getAsJsonObject().getAsJsonObject("data").get("amount").getAsInt();
    }

    /**
     * The price list is taken as loaded once the item offering 300 more points shows.
     */
    private ChargeActivity openCharge(MainActivity main) throws Exception {
        ActivityNavigator.openCharge(main);
        ChargeActivity charge = start(shadowOf(main).getNextStartedActivity());
        waitFor(() -> findText(charge.getWindow().getDecorView(), "送300点") != null, () -> null);
        return charge;
    }

    /**
     * WelcomeActivity starts the next page later: peek waits for it without consuming it, then get
     * consumes it.
     */
    private MainActivity startApp() throws Exception {
        WelcomeActivity welcome = start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        Intent next = waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null,
                () -> shadowOf(welcome).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored account must already carry id 10001 when MainActivity is started.
        assertEquals("10001", User.get().getAccount().id);
        return start(next);
    }

    /**
     * The class comes from the intent's component, so the intent must name its target explicitly.
     * setup() runs create through resume, and the controller is kept for tearDown.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Runs the main looper while the backend answers, until ready, then gives what value makes. */
    private static <V> V waitFor(BooleanSupplier ready, java.util.function.Supplier<V> value) throws InterruptedException {
        // Checks ready before idling, so a condition that already holds returns at once. Otherwise
        // each pass asserts the time limit, advances the main looper 200 ms and sleeps 50 ms of
        // real time. value runs only after ready holds, so it may rely on it.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!ready.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            looper.idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        return value.get();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, or null
     * if there is none. Visibility is not checked, so a hidden view can match.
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
