/*
 * Starts the app from WelcomeActivity against a local backend server, follows it into MainActivity
 * and checks the account tab with the backend's data set. Setup marks consent given, the prompts
 * done and first open over, and points the backend URL system property at the server. It then
 * reruns the application's onCreate so start-up sees that state. Each test taps rows and asserts
 * on the intent Robolectric records as the next started activity. Pages the tests drive further
 * are built from those intents, and their controllers are kept for tearDown. Polls move the main
 * looper forward while background requests finish.
 */
package com.zennora.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.AccountSettingActivity;
import com.zennora.reader.activity.BookListCollectActivity;
import com.zennora.reader.activity.CashOutActivity;
import com.zennora.reader.activity.MyEarnInfoActivity;
import com.zennora.reader.activity.login.LoginLoadingActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.MessageActivity;
import com.zennora.reader.activity.WelcomeActivity;
import com.zennora.reader.activity.login.LoginByPhoneActivity;
import com.zennora.reader.activity.login.VerificationCodeActivity;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.dialog.TypedReportDialog;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.stub.backend.StubBackendServer;
import com.zennora.reader.activity.ChargeActivity;
import com.zennora.reader.activity.PermissionCenterActivity;
import com.zennora.reader.view.CommonItemView;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** J19: MainActivity's account tab (AccountFragment) with the device's user from the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTabTest {

    /**
     * The 45-second wall-clock limit shared by waitUntil and startApp. Backend calls run on real
     * threads, so the time is counted on the system clock.
     */
    private static final long WAIT_MS = 45_000;

    private StubBackendServer server;
    /**
     * Holds every controller started through start(), in order. Index 1 is MainActivity, because
     * startApp starts WelcomeActivity first.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        server.start(0);
        // Set before the application is restarted below, so the backend address is already in
        // place when the app starts.
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        // Consent given and no longer needed makes the privacy check pass. Together with the flags
        // below, this lets start-up skip its prompts.
        PrefConfig.setHasAgreeProvancy(true);
        PrefConfig.setHasAgreeServiceProvancy(true);
        PrefConfig.setNeedShowProvancy(false);
        PrefConfig.setHasShowSexSelect(true);
        ReaderSettings.getInstance().setFirstOpen(false);
        ReaderPrefs.setLauncherRequestPermission(true);
        ReaderPrefs.setCloseOpenScreenV3(0);
        // The device of the data set's user 10001 (balance 120, twelve messages).
        User.get().saveAccount("", "9v", null);
        User.get().setMessageCount(0);
        com.zennora.reader.application.WKRApplication.get().setSexSelectStatus(0);
        // Reruns the application's onCreate after the preferences and account above have been
        // written, so its start-up reads them.
        RuntimeEnvironment.getApplication().onCreate();
        // Granted in advance, so start-up finds the storage and phone-state permissions already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // Skips pages that are already destroyed, so each page is taken through pause, stop and
        // destroy only once.
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Cleared so that later tests do not reach the stopped server through the property.
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void accountTabShowsTheUsersBalanceAndMessagesAndOpensMessagesAndSettings() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.tab_account).performClick();
        // The tab's view exists only after its fragment has been added, so the test polls for it
        // instead of looking it up at once.
        waitUntil(() -> main.findViewById(R.id.srl_account) != null);
        View tab = main.findViewById(R.id.srl_account);
        TextView balance = tab.findViewById(R.id.tv_balance_new);
        View messageBadge = tab.findViewById(R.id.tv_message_count);
        // The balance of 120 and the visible badge both come from the backend's reply for user
        // 10001, so both are awaited in one condition.
        waitUntil(() -> "120".equals(balance.getText().toString()) && messageBadge.getVisibility() == View.VISIBLE);
        // A guest (no WiFi master account) is asked to sign in.
        assertEquals("点击登录", ((TextView) tab.findViewById(R.id.tv_user_name)).getText().toString());

        tab.findViewById(R.id.rl_message).performClick();
        // Robolectric records the intent instead of starting the page; start() then builds
        // MessageActivity from that intent by hand.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        // Once all twelve messages were listed, the account asked for again on the tab's return has no dot.
        MessageActivity messages = start(MessageActivity.class, opened);
        RecyclerView messageList = messages.findViewById(R.id.recycler_message);
        // The first page lists ten of the twelve messages; onLoadMore(null) fetches the other two.
        waitUntil(() -> messageList.getAdapter() != null && messageList.getAdapter().getItemCount() == 10);
        messages.onLoadMore(null);
        waitUntil(() -> messageList.getAdapter().getItemCount() == 12);
        messages.finish();
        // Index 1 is MainActivity, after WelcomeActivity at index 0. Pausing and resuming it makes
        // the tab ask for the account again.
        ActivityController<?> mainController = controllers.get(1);
        mainController.pause().resume();
        // Waits for the background work, then drains the looper so that results posted to the main
        // thread reach the badge before it is checked.
        com.zennora.reader.TestHost.awaitWorkers();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, messageBadge.getVisibility());

        tab.findViewById(R.id.layout_setting).performClick();
        assertEquals(AccountSettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The config's my_collect_conf shows the 书单 row; it opens the collected book lists.
        View bookLists = tab.findViewById(R.id.layout_book_list);
        // isShown requires the row and every one of its parents to be visible, not only the row's
        // own flag.
        assertTrue(bookLists.isShown());
        bookLists.performClick();
        assertEquals(BookListCollectActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sexRowOfferedByTheBackendStoresTheChoiceAndShowsIt() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.tab_account).performClick();
        // The sex row appears only when the backend offers it, so both its presence and its
        // visibility are polled.
        waitUntil(() -> main.findViewById(R.id.civ_sex_select) != null
                && main.findViewById(R.id.civ_sex_select).getVisibility() == View.VISIBLE);
        TextView subTitle = main.findViewById(R.id.tv_sex_sub_title);
        // The subtitle is empty because no choice has been stored yet for this user.
        assertEquals("", subTitle.getText().toString());

        main.findViewById(R.id.civ_sex_select).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TypedReportDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The test expects the second option to store sex 2 and make the subtitle read 女生书籍.
        ShadowDialog.getLatestDialog().findViewById(R.id.report_second_option).performClick();
        waitUntil(() -> "女生书籍".equals(subTitle.getText().toString()));
        assertEquals(2, User.get().getSex());
    }

    @Test
    public void failedPullToRefreshSaysSoAndKeepsTheShownBalance() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.tab_account).performClick();
        waitUntil(() -> main.findViewById(R.id.tv_balance_new) != null
                && "120".equals(((TextView) main.findViewById(R.id.tv_balance_new)).getText().toString()));
        TextView balance = main.findViewById(R.id.tv_balance_new);
        // Found by the tag tab_account so onRefresh can be called directly instead of through a
        // swipe.
        AccountFragment fragment = (AccountFragment) main.getSupportFragmentManager().findFragmentByTag("tab_account");

        // With the server stopped, the refresh request fails. The failure toast must appear, and
        // the balance already shown must stay.
        server.stop();
        fragment.onRefresh(null);
        waitUntil(() -> ShadowToast.showedToast("加载失败，请重试"));
        assertEquals("120", balance.getText().toString());
    }

    /**
     * The switch config loaded at the start turns the app feature and earn-online on: the balance, coupons,
     * coins and cash show on screen in their rows, 提现 opens the cash-out page for a user signed in by phone.
     */
    @Test
    public void balanceCoinsCashAndTopUpShowOnScreenAndOpenTheirPages() throws Exception {
        MainActivity main = startApp();
        // Signs in before the tab opens, because the cash-out row opens its own page only for a
        // signed-in account, as the earnings test shows.
        signInByPhone();
        main.findViewById(R.id.tab_account).performClick();
        // The balance and the coin figure must both read 120 before the rows are checked.
        waitUntil(() -> main.findViewById(R.id.tv_balance_new) != null
                && "120".equals(((TextView) main.findViewById(R.id.tv_balance_new)).getText().toString())
                && "120".equals(((TextView) main.findViewById(R.id.tv_coin)).getText().toString()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_voucher_new).getVisibility());
        // Each figure must be shown through its whole parent chain. The assertion message names
        // any view that is not.
        for (int id : new int[]{R.id.tv_balance_new, R.id.tv_coupon_new, R.id.tv_coin, R.id.tv_cash, R.id.tv_cash_out_label}) {
            View figure = main.findViewById(id);
            assertTrue(figure + " shown", figure.isShown());
            com.zennora.reader.TestHost.assertOnScreen(figure);
        }
        main.findViewById(R.id.layout_cash_out).performClick();
        assertEquals(CashOutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_my_coupon).getVisibility());
        View topUp = main.findViewById(R.id.layout_charge);
        assertEquals(View.VISIBLE, topUp.getVisibility());

        topUp.performClick();
        assertEquals(ChargeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The loaded config's permission-centre switch puts its row, under its own title, on the settings page. */
    @Test
    public void permissionCentreSwitchOfTheLoadedConfigShowsItsSettingsRow() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.tab_account).performClick();
        waitUntil(() -> main.findViewById(R.id.layout_setting) != null);
        main.findViewById(R.id.layout_setting).performClick();
        AccountSettingActivity settings = start(AccountSettingActivity.class, shadowOf(main).getNextStartedActivity());
        // The row with id civ_cancel_account must be visible, carry the title 权限中心, and open
        // PermissionCenterActivity.
        CommonItemView row = settings.findViewById(R.id.civ_cancel_account);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("权限中心", row.getMainText().getText().toString());

        row.performClick();
        assertEquals(PermissionCenterActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** The earnings rows need a signed-in account: a device user gets the sign-in page, then, signed in by phone code, the earnings. */
    @Test
    public void earningsRowsOpenTheSignInPageForADeviceUserAndTheirPagesAfterSigningIn() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.tab_account).performClick();
        waitUntil(() -> main.findViewById(R.id.layout_coin) != null);
        // For a device user, every earnings row must open LoginLoadingActivity. The last intent is
        // kept to drive the sign-in.
        Intent signIn = null;
        for (int row : new int[] {R.id.layout_coin, R.id.layout_cash, R.id.layout_cash_out, R.id.layout_my_wallet,
                R.id.layout_invite_friend, R.id.layout_friend_management}) {
            main.findViewById(row).performClick();
            signIn = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginLoadingActivity.class.getName(), signIn.getComponent().getClassName());
        }
        LoginLoadingActivity loading = start(LoginLoadingActivity.class, signIn);
        // The loading page moves on only after background work, so its next activity is polled
        // with peek. Peek leaves the intent in place for the check below.
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        assertEquals(LoginByPhoneActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        // Once the user is signed in, the same rows must open their own pages instead of the
        // sign-in page.
        signInByPhone();

        main.findViewById(R.id.layout_coin).performClick();
        assertEquals(MyEarnInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.layout_cash_out).performClick();
        assertEquals(CashOutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        System.out.println("header after signing in: " + ((TextView) main.findViewById(R.id.tv_user_name)).getText());
    }

    /** Signs the device's user in with the code the backend texts to a phone, as AccountPagesTest does. */
    private void signInByPhone() throws Exception {
        // Opened directly, with no intent.
        LoginByPhoneActivity phonePage = start(LoginByPhoneActivity.class, null);
        phonePage.findViewById(R.id.tv_login_desc).performClick();
        ((EditText) phonePage.findViewById(R.id.et_phone_num)).setText("13800138000");
        phonePage.findViewById(R.id.btn_next).performClick();
        // btn_next sends the code request. The code page starts only once the backend has
        // answered, so it is polled.
        waitUntil(() -> shadowOf(phonePage).peekNextStartedActivity() != null);
        VerificationCodeActivity codePage = start(VerificationCodeActivity.class, shadowOf(phonePage).getNextStartedActivity());
        ((EditText) codePage.findViewById(R.id.et_verification_code)).setText(server.smsCodeSentTo("86", "13800138000"));
        codePage.findViewById(R.id.btn_next).performClick();
        // The code page finishes itself once the sign-in has gone through.
        waitUntil(codePage::isFinishing);
    }

    /**
     * The welcome page moves on only after its own delays and requests. Each round moves the
     * looper clock forward 200 ms and sleeps 50 ms for background threads, until an activity is
     * recorded or 45 s have passed.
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
        // Fails if the welcome page started nothing within the limit. Otherwise its intent is used
        // to build MainActivity.
        assertNotNull(next);
        return start(MainActivity.class, next);
    }

    /**
     * setup() takes the activity through create, start and resume to visible. Its controller is
     * recorded so tearDown can destroy it.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Moves the main looper forward 100 ms before each check, so delayed posts and background
     * results are applied. It fails with "timed out" after 45 s of wall-clock time.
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
