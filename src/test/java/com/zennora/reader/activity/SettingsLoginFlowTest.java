/*
 * Starts the app from WelcomeActivity against a local StubBackendServer made for each test. It
 * checks the account settings page, the fast-pay list and the sign-in loading pages. setUp resets
 * TestHost, points HostSwitchConfig's backend property at the server, accepts the privacy prompts,
 * clears the saved account and runs the application's onCreate again, so start-up reads all of
 * these. tearDown destroys every activity still alive, clears the property and stops the server.
 * start builds each activity with Robolectric and keeps its controller for that teardown. Backend
 * answers arrive on other threads, so startApp and waitUntil idle the main looper in steps and
 * sleep between them until a condition holds or WAIT_MS runs out.
 */
package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.login.AutoLoginActivity;
import com.zennora.reader.activity.login.LoginByPhoneActivity;
import com.zennora.reader.activity.login.LoginLoadingActivity;
import com.zennora.reader.config.AppDataManager;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * J19, J15, J25, J21: the settings page the account tab opens (cache, sex, fast pay, downloads)
 * and the sign-in loading pages, from the app's start against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLoginFlowTest {
    /**
     * The cap for each wait; a wait that reaches it fails the test.
     */
    private static final long WAIT_MS = 45_000;

    private StubBackendServer server;
    /**
     * Holds the controller of every activity opened through start, so tearDown can destroy each
     * one.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        server.start(0);
        // Must be set before onCreate runs again, so start-up sends its requests to this server.
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        PrefConfig.setHasAgreeProvancy(true);
        PrefConfig.setHasAgreeServiceProvancy(true);
        PrefConfig.setNeedShowProvancy(false);
        ReaderSettings.getInstance().setFirstOpen(false);
        ReaderPrefs.setLauncherRequestPermission(true);
        ReaderPrefs.setCloseOpenScreenV3(0);
        // Empty credentials and no account: the user is signed out, which openSignIn depends on.
        User.get().saveAccount("", "", null);
        // Runs the application's start-up again so it sees the preferences and property set above.
        RuntimeEnvironment.getApplication().onCreate();
        // Granted before any activity starts, so no permission request appears during the flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Activities that finished themselves may already be destroyed; those are skipped so
            // none is destroyed twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void settingsClearTheCacheSwitchTheSexAndOpenTheDownloads() throws Exception {
        MainActivity main = startApp();
        // 2048 zero bytes in the book cache directory make the cache size non-zero before
        // clearing.
        File book = new File(AppDataManager.getBookCacheDir(), "1001.txt");
        Files.write(book.toPath(), new byte[2048]);
        AccountSettingActivity page = start(AccountSettingActivity.class, new Intent(main, AccountSettingActivity.class));
        TextView size = ((com.zennora.reader.view.CommonItemView) page.findViewById(R.id.civ_buffer_destroy)).getTvSubText();
        // The book file's 2 KB and what the start cached.
        waitUntil(() -> size.getText().toString().endsWith("KB"));
        String before = size.getText().toString();

        // The row asks first; the positive button of the AlertDialog starts the clearing.
        page.findViewById(R.id.civ_buffer_destroy).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The size label changes once clearing is done; it must then read 0B and the book file
        // must be gone.
        waitUntil(() -> !size.getText().toString().equals(before));
        assertEquals("0B", size.getText().toString());
        assertFalse(book.exists());
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.civ_sex_select).performClick();
        click(ShadowDialog.getLatestDialog(), "女生");
        // Choosing the second option stores sex 2, and the row's subtext follows it.
        assertEquals(2, User.getInstance().getSex());
        assertEquals("女生书籍", ((com.zennora.reader.view.CommonItemView) page.findViewById(R.id.civ_sex_select))
                .getTvSubText().getText().toString());

        // The downloads row is hidden on this build (the code hides it); its tap still opens them.
        assertEquals(View.GONE, page.findViewById(R.id.civ_download).getVisibility());
        // performClick calls the listener directly, so the tap works even though the row is GONE.
        page.findViewById(R.id.civ_download).performClick();
        assertEquals(DownloadManagerActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fastPayWaysComeFromTheBackendAndAnOpenOneIsClosed() throws Exception {
        MainActivity main = startApp();
        // The server's config offers fast pay in the settings.
        RuntimeEnvironment.getApplication().getSharedPreferences("config_store", Context.MODE_PRIVATE).edit()
                .putString("config", "{\"fast_pay_config\":{\"setting_item_show\":1}}").commit();
        ConfigStore.reload();
        // The data set's user 10001 has Alipay fast pay open.
        User.UserAccount account = new User.UserAccount();
        account.id = "10001";
        User.get().saveAccount("5f0c2a9e7d3b41c8a6e2f91b0d4c7a13", "9v", account);
        AccountSettingActivity settings = start(AccountSettingActivity.class, new Intent(main, AccountSettingActivity.class));
        View row = settings.findViewById(R.id.civ_fast_pay);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        // The fast-pay page starts from the intent the settings row recorded.
        FastPayListActivity page = start(FastPayListActivity.class, shadowOf(settings).getNextStartedActivity());
        RecyclerView list = page.findViewById(R.id.recycler_fast_pay);
        // texts joins visible, non-empty TextViews with "|", so this is each row's name and then
        // its state.
        waitUntil(() -> texts(list).equals("微信免密支付|去开通|支付宝免密支付|已开通|"));

        // Opening WeChat fast pay needs the WeChat app, which this device lacks.
        list.getChildAt(0).performClick();
        waitUntil(() -> "微信未安装".equals(ShadowToast.getTextOfLatestToast()));

        list.getChildAt(1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).startsWith("确定关闭支付宝免密支付吗？|"));
        click(confirm, "确定");
        waitUntil(() -> "已关闭免密支付".equals(ShadowToast.getTextOfLatestToast()));
        // The list shows the change at once, before the backend is asked again.
        assertEquals("微信免密支付|去开通|支付宝免密支付|去开通|", texts(list));
        // The backend keeps it closed (its answer is in before the next step, which a late one would undo).
        page.onRetry();
        com.zennora.reader.TestHost.awaitWorkers();
        waitUntil(() -> texts(list).equals("微信免密支付|去开通|支付宝免密支付|去开通|"));

        // A refused list (the session is no longer valid) shows the retry state and says so.
        User.get().saveAccount("expired", "9v", account);
        page.onRetry();
        View state = page.findViewById(R.id.stateView);
        waitUntil(() -> "网络异常，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, state.getVisibility());
    }

    @Test
    public void signInGoesThroughTheLoadingPageToThePhoneOrTheCarrierSignIn() throws Exception {
        startApp();
        // No SIM: the WiFi master app is asked (not installed), then the phone sign-in opens.
        LoginLoadingActivity loading = openSignIn();
        // peek leaves the intent in the queue for the getNextStartedActivity that follows.
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        assertEquals(LoginByPhoneActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        // The loading page finishes once it has handed over.
        assertTrue(loading.isFinishing());

        // A China Mobile SIM: the carrier's sign-in with this phone's number.
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimOperator("46000");
        shadowOf(phone).setLine1Number("+8613900139000");
        LoginLoadingActivity again = openSignIn();
        // Read without waiting: with a carrier SIM the next page must already be started when
        // setup returns.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(AutoLoginActivity.class.getName(), next.getComponent().getClassName());
        AutoLoginActivity carrier = start(AutoLoginActivity.class, next);
        TextView number = carrier.findViewById(R.id.tv_phone);
        // The masked form keeps the first three and last four digits of the line number.
        waitUntil(() -> number.getText().toString().equals("139****9000"));
        CheckBox agree = carrier.findViewById(R.id.service_selected);
        // With the agreement unchecked, sign-in is refused with a toast; it goes through only
        // after the box is checked.
        agree.setChecked(false);
        carrier.findViewById(R.id.button_login).performClick();
        assertEquals("请勾选并同意《隐私政策》和《服务协议》", ShadowToast.getTextOfLatestToast());
        agree.setChecked(true);
        carrier.findViewById(R.id.button_login).performClick();
        // The page finishing means sign-in is done; the account's union is the number in "+86 "
        // form.
        waitUntil(carrier::isFinishing);
        assertEquals("+86 13900139000", User.get().getAccount().union);
    }

    /** The feedback page's sign-in link, as a user without a signed-in account taps it. */
    private LoginLoadingActivity openSignIn() {
        // A null intent starts the page as a fresh launch.
        FeedbackActivity feedback = start(FeedbackActivity.class, null);
        feedback.findViewById(R.id.txt_login).performClick();
        Intent intent = shadowOf(feedback).getNextStartedActivity();
        assertEquals(LoginLoadingActivity.class.getName(), intent.getComponent().getClassName());
        return start(LoginLoadingActivity.class, intent);
    }

    /**
     * findViewsWithText matches text that contains the string, ignoring case, so only an exact
     * match is clicked; for example, "确定" also finds the longer question text but picks the
     * button. If no view matches, the AssertionError names the missing text.
     */
    private static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Polls WelcomeActivity's started activities in 200 ms idle steps with 50 ms sleeps until it
     * hands over or WAIT_MS passes. MainActivity is then started with the intent it recorded.
     */
    private MainActivity startApp() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        Intent next = null;
        long end = System.currentTimeMillis() + WAIT_MS;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(welcome).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(next);
        return start(MainActivity.class, next);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views are
        // laid out when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * A depth-first walk in which a visible TextView with text adds its text and "|", and a hidden
     * or empty one adds nothing. Only the TextView's own visibility is checked, so a visible
     * TextView inside a hidden parent still counts.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0
                    ? ((TextView) view).getText() + "|" : "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Each round idles the main looper for 100 ms, checks the condition, then sleeps 30 ms so
     * other threads can run. The walk ends with "timed out" once WAIT_MS has passed without a true
     * result.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("timed out");
    }
}
