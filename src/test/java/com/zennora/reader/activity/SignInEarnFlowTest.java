package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.login.LoginByPhoneActivity;
import com.zennora.reader.activity.login.LoginLoadingActivity;
import com.zennora.reader.activity.login.VerificationCodeActivity;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.dialog.LotteryDialogFragment;
import com.zennora.reader.mvp.presenter.ChargePresenter;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * J18 and J22 from the app's start against the stand-in backend: the device signs in through
 * WelcomeActivity, the user signs in by phone code, then the sign-in page (SignInActivity with
 * SignInFragment) signs today in and opens the lottery, the earnings page goes on to the cash-out
 * pages, and the bind-friend page sends the code typed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInEarnFlowTest {

    private StubBackendServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        // A later start of an install that agreed before, as in WelcomeFlowTest; the device signs in
        // with the backend on the way to MainActivity.
        PrefConfig.setHasAgreeProvancy(true);
        PrefConfig.setHasAgreeServiceProvancy(true);
        PrefConfig.setNeedShowProvancy(false);
        ReaderSettings.getInstance().setFirstOpen(false);
        ReaderPrefs.setLauncherRequestPermission(true);
        ReaderPrefs.setCloseOpenScreenV3(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        RuntimeEnvironment.getApplication().onCreate();
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        Intent next = waitFor(() -> shadowOf(welcome).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = start(MainActivity.class, next);
        assertTrue(User.get().hasAccount());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
        // The stores are static across tests: leave a new install's first open for the next test.
        ReaderSettings.getInstance().setFirstOpen(true);
    }

    @Test
    public void theEarnTabSignsTodayInAddsTheRewardAndOpensTheLottery() throws Exception {
        int balance = User.get().getBalance();
        main.findViewById(R.id.tab_earn).performClick();
        Fragment tab = waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tab_earnonline"));
        View page = waitFor(tab::getView);
        TextView button = page.findViewById(R.id.sign_in_btn);
        // A device user (no one signed in) is sent to the sign-in page; after signing in, the page
        // signs today in by itself.
        waitFor(() -> "签到".contentEquals(button.getText()) ? button : null);
        // the tab's start asks for the month twice (its load and onResume's refresh): both answers
        // are in before the tap, or a late one would take the sign-in that the tap leaves pending
        com.zennora.reader.TestHost.awaitWorkers();
        idle(2_000);
        View week = (View) page.findViewById(dayCellId(main, LocalDate.now().getDayOfMonth())).getParent();
        int weekHeight = week.getHeight();
        button.performClick();
        assertEquals(LoginLoadingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(balance, User.get().getBalance());
        signInByPhone();
        waitFor(() -> "抽奖".contentEquals(button.getText()) ? button : null);
        TextView todayCell = page.findViewById(dayCellId(main, LocalDate.now().getDayOfMonth()));
        assertEquals(1, todayCell.getTag());
        assertEquals("1", ((TextView) page.findViewById(R.id.sign_in_days)).getText().toString());
        assertEquals("剩余1次", ((TextView) page.findViewById(R.id.sign_in_lottery_count)).getText().toString());
        // The first day of a run earns 5 coins, and the account shows them.
        waitFor(() -> User.get().getBalance() == balance + 5 ? true : null);
        assertEquals("the week's row keeps its day numbers under the circles", weekHeight, week.getHeight());

        // The lottery opens after the sign-in; one card is drawn with the one draw left.
        DialogFragment lottery = waitFor(() -> (DialogFragment) tab.getChildFragmentManager()
                .findFragmentByTag("sign_in_lottery_dialog_fragment"));
        View card = waitFor(() -> lottery.getDialog() == null ? null : lottery.getDialog().findViewById(R.id.lay_card_2));
        card.performClick();
        waitFor(() -> !button.isEnabled() ? true : null);
        assertEquals("今日已签到", button.getText().toString());
        System.out.print(texts(page).replaceAll("(?m)^(.+)$", "screen text: $1"));
        idle(2_000);
        assertFalse("the cards are turned and stay turned", card.isEnabled());
        TextView title = lottery.getDialog().findViewById(R.id.card_title_2);
        View none = lottery.getDialog().findViewById(R.id.card_lottery_none_2);
        assertTrue("the tapped card shows the prize drawn",
                none.getVisibility() == View.VISIBLE || Integer.parseInt(title.getText().toString()) > 0);
    }

    @Test
    public void aSecondSignInAndADrawWithNoneLeftAreRefusedAndAMissedDayIsMadeUp() throws Exception {
        signInByPhone();
        // The page as a charge page opens it after a charge to make up a day (request 4097).
        Intent afterCharge = new Intent(main, SignInActivity.class)
                .putExtra("wkwnreader.intent.extra.REQUEST_CODE", 4097)
                .putExtra("wkwnreader.intent.extra.RESULT_CODE", Activity.RESULT_OK);
        SignInActivity page = start(SignInActivity.class, afterCharge);
        TextView button = page.findViewById(R.id.sign_in_btn);
        waitFor(() -> "抽奖".contentEquals(button.getText()) ? button : null);
        idle(1_000);
        int balance = User.get().getBalance();

        ChargePresenter.getInstance().signInDay(null);
        waitForToast("今天已经签到过了");
        // A missed day of another month cannot be made up.
        ChargePresenter.getInstance().signInDay(LocalDate.now().minusMonths(1).withDayOfMonth(1).toString());
        waitForToast("只能补签本月错过的日子");

        // The one draw of the day is used, then another is asked for: the lottery's failure text.
        ChargePresenter.getInstance().resetState();
        waitFor(() -> !button.isEnabled() ? true : null);
        ChargePresenter.getInstance().resetState();
        waitForToast("抽奖失败，请重试");
        idle(500);
        assertEquals(balance, User.get().getBalance());

        // Day 1 is missed unless it is today: tapping it uses the month's free make-up.
        TextView first = page.findViewById(dayCellId(page, 1));
        if (LocalDate.now().getDayOfMonth() == 1) {
            assertEquals(1, first.getTag());
        } else {
            assertEquals(5, first.getTag());
            first.performClick();
            waitForToast("免费补签成功");
            waitFor(() -> Integer.valueOf(1).equals(first.getTag()) ? true : null);
            waitFor(() -> User.get().getBalance() > balance ? true : null);
            if (LocalDate.now().getDayOfMonth() > 2) {
                // With the free make-up used, another missed day goes to the charge page, which
                // comes back here with request 4097.
                page.findViewById(dayCellId(page, 2)).performClick();
                Intent charge = shadowOf(page).getNextStartedActivity();
                assertEquals(4097, charge.getIntExtra("wkwnreader.intent.extra.REQUEST_CODE", 0));
                assertEquals(LocalDate.now().withDayOfMonth(2).toString(),
                        charge.getStringExtra("wkwnreader.intent.extra.SIGNIN_DATE"));
            }
        }
    }

    @Test
    public void theLevelLotteryDrawsWithTheUsersChancesAndSaysWhenNoneAreLeft() throws Exception {
        signInByPhone();
        LotteryDialogFragment lottery = new LotteryDialogFragment();
        lottery.show(main.getSupportFragmentManager(), "userlevel_lottery_dialog");
        View card = waitFor(() -> lottery.getDialog() == null ? null : lottery.getDialog().findViewById(R.id.lay_card_1));
        card.performClick();
        waitForToast("抽奖次数已用完");

        // A sign-in gives a draw; the tapped card then shows the prize drawn.
        int before = User.get().getBalance();
        ChargePresenter.getInstance().signInDay(null);
        waitFor(() -> User.get().getBalance() > before ? true : null);
        card.performClick();
        TextView title = lottery.getDialog().findViewById(R.id.card_title_1);
        View none = lottery.getDialog().findViewById(R.id.card_lottery_none_1);
        waitFor(() -> none.getVisibility() == View.VISIBLE || title.getText().toString().matches("[0-9]+") ? true : null);
    }

    @Test
    public void cashingOutWithinTheEarningsShowsTheResultAndPastThemIsRefused() throws Exception {
        signInByPhone();
        MyEarnInfoActivity earn = start(MyEarnInfoActivity.class, new Intent(main, MyEarnInfoActivity.class));
        TextView amount = earn.findViewById(R.id.tv_income_amount);
        waitFor(() -> amount.getText().length() > 0 ? true : null);
        assertEquals("120", amount.getText().toString());
        earn.findViewById(R.id.tv_cash_out).performClick();
        Intent cashOutIntent = shadowOf(earn).getNextStartedActivity();
        assertEquals(CashOutActivity.class.getName(), cashOutIntent.getComponent().getClassName());

        CashOutActivity cashOut = start(CashOutActivity.class, cashOutIntent);
        TextView balance = cashOut.findViewById(R.id.tv_cash_out_balance);
        waitFor(() -> balance.getText().length() > 0 ? true : null);
        assertEquals("可提现 5 元", balance.getText().toString());
        // No amount typed: the page asks for one and goes nowhere.
        cashOut.findViewById(R.id.tv_cash_out_next).performClick();
        assertEquals("请输入提现金额", String.valueOf(ShadowToast.getTextOfLatestToast()));
        ((EditText) cashOut.findViewById(R.id.et_cash_out_amount)).setText("3");
        cashOut.findViewById(R.id.tv_cash_out_next).performClick();
        Intent aliPayIntent = shadowOf(cashOut).getNextStartedActivity();
        assertEquals(300, aliPayIntent.getIntExtra("cash_out_amount", 0));

        AliPayCashOutActivity aliPay = start(AliPayCashOutActivity.class, aliPayIntent);
        ((EditText) aliPay.findViewById(R.id.et_name)).setText("张三");
        ((EditText) aliPay.findViewById(R.id.et_account)).setText("13800000000");
        idle(1_000); // taps closer than half a second apart are dropped
        aliPay.findViewById(R.id.tv_confirm_cash_out).performClick();
        Intent success = waitFor(() -> shadowOf(aliPay).getNextStartedActivity());
        assertEquals(CashOutSuccessActivity.class.getName(), success.getComponent().getClassName());
        CashOutSuccessActivity result = start(CashOutSuccessActivity.class, success);
        waitFor(() -> texts(result.getWindow().getDecorView()).contains("提现申请已提交") ? true : null);

        // 2 yuan are left: 3 more are refused with the server's message.
        Intent again = new Intent(main, AliPayCashOutActivity.class).putExtra("cash_out_amount", 300);
        AliPayCashOutActivity tooMuch = start(AliPayCashOutActivity.class, again);
        ((EditText) tooMuch.findViewById(R.id.et_name)).setText("张三");
        ((EditText) tooMuch.findViewById(R.id.et_account)).setText("13800000000");
        tooMuch.findViewById(R.id.tv_confirm_cash_out).performClick();
        waitForToast("提现金额超过可提现余额");
        assertFalse(tooMuch.isFinishing());
    }

    @Test
    public void bindingAFriendByCodeAddsItsRewardAndAnUnknownCodeIsRefused() throws Exception {
        signInByPhone();
        BindFriendActivity bind = start(BindFriendActivity.class, new Intent(main, BindFriendActivity.class));
        EditText code = bind.findViewById(R.id.et_code);
        View submit = bind.findViewById(R.id.tv_submit);
        code.setText("NOPE99");
        submit.performClick();
        waitForToast("邀请码不存在");

        code.setText("FRIEND01");
        idle(1_000);
        submit.performClick();
        // The amount dialog shows what the code earned.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("恭喜获得3元") ? true : null);
        idle(1_000);
        submit.performClick();
        waitForToast("已经填写过邀请码");

        MyEarnInfoActivity earn = start(MyEarnInfoActivity.class, new Intent(main, MyEarnInfoActivity.class));
        TextView bottom = earn.findViewById(R.id.tv_bottom_amount);
        waitFor(() -> bottom.getText().length() > 0 ? true : null);
        assertEquals("累计收入 8 元", bottom.getText().toString());
    }

    /** Signs the device's user in on the phone sign-in page with the code the backend texted. */
    private void signInByPhone() throws Exception {
        LoginByPhoneActivity phone = start(LoginByPhoneActivity.class, null);
        phone.findViewById(R.id.tv_login_desc).performClick();
        ((EditText) phone.findViewById(R.id.et_phone_num)).setText("13800138000");
        phone.findViewById(R.id.btn_next).performClick();
        VerificationCodeActivity code = start(VerificationCodeActivity.class,
                waitFor(() -> shadowOf(phone).getNextStartedActivity()));
        ((EditText) code.findViewById(R.id.et_verification_code)).setText(server.smsCodeSentTo("86", "13800138000"));
        code.findViewById(R.id.btn_next).performClick();
        waitFor(() -> code.isFinishing() ? true : null);
    }

    private static int dayCellId(Activity page, int day) {
        return page.getResources().getIdentifier("sign_in_times_" + day, "id", page.getPackageName());
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitForToast(String text) throws Exception {
        try {
            waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())) ? true : null);
        } catch (AssertionError e) {
            throw new AssertionError("toast \"" + text + "\" expected, last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Runs the main looper in steps while the background requests answer, until check gives a
     * value; fails after 60 s of real time (over a request's connect and read timeouts).
     */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            idle(500);
            T value = check.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }
}
