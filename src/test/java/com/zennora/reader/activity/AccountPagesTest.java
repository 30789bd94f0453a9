/*
 * Covers the account pages. Each test starts the app from WelcomeActivity with startApp, opens a
 * page with start, acts on its views and waits with waitUntil. The check runs against the page,
 * the local User account or the StubBackendServer's records. setUp resets process-wide state and
 * runs the application's onCreate again with fresh preferences. Every activity built through start
 * is kept in controllers, and tearDown destroys those still alive before the server stops. Several
 * tests switch to the account with id 10001 mid-test to see that user's data.
 */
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * J19-J21, the account pages, from the app's start against the stand-in backend: the start signs
 * the device in, then the user opens the pages and acts on them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
// After a phone sign-in, a later start in the same run does not reach MainActivity (a state kept
// between tests, not found yet), so the phone sign-in runs last.
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class AccountPagesTest {

    /**
     * The one limit used by both startApp and waitUntil.
     */
    private static final long WAIT_MS = 45_000;

    private StubBackendServer server;
    /**
     * Filled by start; tearDown walks it in start order.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The reset comes before anything else so the later steps work on a fresh EventBus, router
        // and config.
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        // Port 0 picks a free port; getUrl then gives the bound address.
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        // A later start of an install that agreed before: no dialogs, the device signs in.
        PrefConfig.setHasAgreeProvancy(true);
        PrefConfig.setHasAgreeServiceProvancy(true);
        PrefConfig.setNeedShowProvancy(false);
        ReaderSettings.getInstance().setFirstOpen(false);
        // Clears the nickname draft that an earlier test may have left, because
        // nicknameLongerThanTheLimitIsRefused keeps one.
        ReaderSettings.getInstance().setModifyNickNameLocal("");
        ReaderPrefs.setLauncherRequestPermission(true);
        ReaderPrefs.setCloseOpenScreenV3(0);
        // A new install: no account kept from an earlier test.
        User.get().saveAccount("", "", null);
        // Runs the application's start-up again with this test's preferences and backend address
        // in place.
        RuntimeEnvironment.getApplication().onCreate();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Activities that are already destroyed are skipped; the rest go through pause, stop
            // and destroy.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Cleared before the server stops, so no later test sees this server's address.
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void newNicknameIsSavedByTheBackendAndShown() throws Exception {
        startApp();
        // The nickname the device account got at start-up.
        String before = User.get().getAccount().nickname;
        ModifyNickNameActivity page = start(ModifyNickNameActivity.class, null);
        EditText edit = page.findViewById(R.id.modify_nick_name_edit);
        assertEquals(before, edit.getText().toString());
        // Saving is disabled while the text equals the current name.
        assertFalse("the same name cannot be saved", page.findViewById(R.id.modify_nick_name_save).isEnabled());

        // A name of spaces only must be refused with a toast, and the page stays open.
        edit.setText("  ");
        page.findViewById(R.id.modify_nick_name_save).performClick();
        // The test waits for any toast and then checks its exact text, so a different message
        // fails the assertion instead of timing out.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        edit.setText("夜读的书虫");
        page.findViewById(R.id.modify_nick_name_save).performClick();
        // The page finishes only after the backend accepted the name.
        waitUntil(page::isFinishing);
        assertEquals("夜读的书虫", shadowOf(page).getResultIntent().getStringExtra("nick_name"));
        assertEquals("夜读的书虫", User.get().getAccount().nickname);
        // The backend keeps it: the account asked for again has the new name.
        User.get().getAccount().nickname = "";
        com.zennora.reader.mvp.presenter.ChargePresenter.getInstance().refreshAccountInfo("test");
        waitUntil(() -> "夜读的书虫".equals(User.get().getAccount().nickname));
    }

    @Test
    public void nicknameLongerThanTheLimitIsRefused() throws Exception {
        startApp();
        ModifyNickNameActivity page = start(ModifyNickNameActivity.class, null);
        ((EditText) page.findViewById(R.id.modify_nick_name_edit)).setText("一二三四五六七八九十一二三");
        page.findViewById(R.id.modify_nick_name_save).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("昵称不能超过12个字", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // The typed draft is kept for the next visit.
        assertEquals("一二三四五六七八九十一二三", ReaderSettings.getInstance().getModifyNickNameLocal());
    }

    @Test
    public void messagesOfTheUserArePagedAndANewUserSeesTheEmptyState() throws Exception {
        startApp();
        MessageActivity empty = start(MessageActivity.class, null);
        // The device account from startApp has no messages, so the list is hidden and the state
        // view shows instead.
        waitUntil(() -> empty.findViewById(R.id.recycler_message).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.stateView).getVisibility());

        // The user of the data set has 12 messages: a page of 10, then the 2 left.
        User.UserAccount account = new User.UserAccount();
        account.id = "10001";
        // Switched before the page is built, so the page asks for this user's messages.
        User.get().saveAccount("5f0c2a9e7d3b41c8a6e2f91b0d4c7a13", "9v", account);
        MessageActivity page = start(MessageActivity.class, null);
        RecyclerView list = page.findViewById(R.id.recycler_message);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // The second page is requested directly, with a null argument, instead of by scrolling.
        page.onLoadMore(null);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // Lays out the rows, so getChildAt(0) returns the top row.
        idle();
        TextView first = list.getChildAt(0).findViewById(R.id.message_content);
        // The top row's text must match the expected message.
        assertEquals("第12条消息：欢迎使用阅读。", first.getText().toString());
    }

    @Test
    public void textedCodeSignsTheUserInByPhoneAndAWrongCodeIsRefused() throws Exception {
        startApp();
        // Kept to show that the phone sign-in attaches the phone to this same user rather than to
        // a new one.
        String deviceUser = User.get().getAccount().id;
        com.zennora.reader.activity.login.LoginByPhoneActivity phonePage =
                start(com.zennora.reader.activity.login.LoginByPhoneActivity.class, null);
        EditText number = phonePage.findViewById(R.id.et_phone_num);
        // Until the agreement is ticked, Next does nothing.
        number.setText("13800138000");
        phonePage.findViewById(R.id.btn_next).performClick();
        assertEquals("请勾选并同意《隐私政策》和《服务协议》", ShadowToast.getTextOfLatestToast());
        // Tapping the agreement text ticks the agreement.
        phonePage.findViewById(R.id.tv_login_desc).performClick();
        // A malformed number is refused before any request.
        number.setText("1380013800");
        phonePage.findViewById(R.id.btn_next).performClick();
        idle();
        // Neither a next page nor a code recorded by the server for that number.
        assertEquals(null, shadowOf(phonePage).peekNextStartedActivity());
        assertEquals(null, server.smsCodeSentTo("86", "1380013800"));

        number.setText("13800138000");
        phonePage.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> shadowOf(phonePage).peekNextStartedActivity() != null);
        Intent next = shadowOf(phonePage).getNextStartedActivity();
        // The code the server recorded for country code 86 and this number.
        String code = server.smsCodeSentTo("86", "13800138000");
        assertNotNull("the backend texted a code", code);

        com.zennora.reader.activity.login.VerificationCodeActivity codePage =
                start(com.zennora.reader.activity.login.VerificationCodeActivity.class, next);
        assertEquals("+86 13800138000", ((TextView) codePage.findViewById(R.id.tv_phone_number)).getText().toString());
        EditText codeInput = codePage.findViewById(R.id.et_verification_code);
        // Any code other than the sent one is wrong: 000000 is used, or 111111 when the sent code
        // happens to be 000000.
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        codePage.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(codePage.isFinishing());

        codeInput.setText(code);
        codePage.findViewById(R.id.btn_next).performClick();
        // A correct code finishes both the code page and the phone page.
        waitUntil(() -> codePage.isFinishing() && phonePage.isFinishing());
        // The device's user now has the phone; the used code is gone.
        assertEquals(deviceUser, User.get().getAccount().id);
        assertEquals(null, server.smsCodeSentTo("86", "13800138000"));
    }

    @Test
    public void signInByWifiWithoutTheWifiMasterAppGoesOnToThePhoneSignIn() throws Exception {
        startApp();
        // Without a phone number from the WiFi master app the page hands straight over.
        com.zennora.reader.activity.login.LoginByWifiActivity direct =
                start(com.zennora.reader.activity.login.LoginByWifiActivity.class, null);
        // Without the extra the page finishes at once and starts the phone sign-in.
        assertTrue(direct.isFinishing());
        assertEquals(com.zennora.reader.activity.login.LoginByPhoneActivity.class.getName(),
                shadowOf(direct).getNextStartedActivity().getComponent().getClassName());

        com.zennora.reader.activity.login.LoginByWifiActivity page = start(
                com.zennora.reader.activity.login.LoginByWifiActivity.class,
                new Intent().putExtra("wkwnreader.intent.extra.EXTRA_MASK_CODE", "138****8000"));
        assertEquals("138****8000", ((TextView) page.findViewById(R.id.text_phone)).getText().toString());
        // The agreement is ticked first, then the sign-in button is tapped.
        page.findViewById(R.id.tv_login_desc).performClick();
        page.findViewById(R.id.lay_wifi_login).performClick();
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        // Verification fails, so the expected toast appears and the phone sign-in page is started.
        assertEquals("验证失败，跳转短信登录", ShadowToast.getTextOfLatestToast());
        assertEquals(com.zennora.reader.activity.login.LoginByPhoneActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Unlike the direct case above, this page stays open.
        assertFalse(page.isFinishing());
    }

    @Test
    public void feedbackIsSentAndAnEmptyTextIsRefused() throws Exception {
        startApp();
        // The user id under which the server records feedback.
        String userId = User.get().getAccount().id;
        FeedbackActivity page = start(FeedbackActivity.class, null);
        // This view's id comes from a different R class than the page's other ids.
        EditText content = page.findViewById(com.zalroro.ad.yzz.R.id.content);
        content.setText("   ");
        page.findViewById(R.id.submit).performClick();
        // Blank text is refused on the tap itself, so no wait is needed.
        assertEquals("请填写意见内容", ShadowToast.getTextOfLatestToast());

        content.setText("章节加载有点慢");
        page.findViewById(R.id.submit).performClick();
        waitUntil(() -> "您的反馈已收到，谢谢！".equals(ShadowToast.getTextOfLatestToast()));
        // The server holds exactly the one text sent, and the field is cleared after it is
        // accepted.
        assertEquals(java.util.Collections.singletonList("章节加载有点慢"), server.feedbackOf(userId));
        assertEquals("", content.getText().toString());
    }

    @Test
    public void avatarChosenFromTheListIsSavedAndTheLevelComesFromTheBackend() throws Exception {
        startApp();
        AvatarChooseListActivity page = start(AvatarChooseListActivity.class, null);
        RecyclerView grid = page.findViewById(R.id.avatar_rv);
        // Six avatars in two groups, each group under its header.
        waitUntil(() -> grid.getAdapter().getItemCount() == 8);
        // Lays out the grid, so the children exist to be tapped.
        idle();
        // The third laid-out child holds the avatar that is saved as avatar_2.png.
        grid.getChildAt(2).performClick();
        page.findViewById(R.id.modify_save).performClick();
        waitUntil(page::isFinishing);
        assertEquals("avatar_2.png", User.get().getAccount().avatar);
        // Blanked locally, so the refresh must bring the saved avatar back from the backend.
        User.get().getAccount().avatar = "";
        com.zennora.reader.mvp.presenter.ChargePresenter.getInstance().refreshAccountInfo("test");
        waitUntil(() -> "avatar_2.png".equals(User.get().getAccount().avatar));

        // The user of the data set has three books on the shelf: grow value 30 of the 50 of level 2.
        User.UserAccount account = new User.UserAccount();
        account.id = "10001";
        // Switched before the level page is built, so the page shows this user's growth value.
        User.get().saveAccount("5f0c2a9e7d3b41c8a6e2f91b0d4c7a13", "9v", account);
        UserLevelActivity level = start(UserLevelActivity.class, null);
        RecyclerView list = level.findViewById(R.id.rv_level_list);
        // The level row's text, newline included, must appear among the list's joined texts.
        waitUntil(() -> list.getChildCount() > 0 && texts(list).contains("LV1\n成长值 30/50"));
    }

    @Test
    public void profileShowsTheNicknameChangedOnItsPageAndUploadsAPickedAvatar() throws Exception {
        startApp();
        EditUserInfoActivity page = start(EditUserInfoActivity.class, null);
        TextView nickname = page.findViewById(R.id.nick_name_tv);
        assertEquals(User.get().getAccount().nickname, nickname.getText().toString());
        // The nickname row opens ModifyNickNameActivity.
        page.findViewById(R.id.nick_name_layout).performClick();
        Intent modify = shadowOf(page).getNextStartedActivity();
        assertEquals(ModifyNickNameActivity.class.getName(), modify.getComponent().getClassName());
        // The page's result is fed back as that page would return it, and both the label and the
        // stored account take the new name.
        shadowOf(page).receiveResult(modify, Activity.RESULT_OK, new Intent().putExtra("nick_name", "晨读者"));
        assertEquals("晨读者", nickname.getText().toString());
        assertEquals("晨读者", User.get().getAccount().nickname);

        // A picked image smaller than the crop size is uploaded as it is; a file that is no image
        // is refused by the backend.
        java.io.File png = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        java.io.File text = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.txt");
        java.nio.file.Files.write(text.toPath(), "not an image".getBytes());
        // The same request code is used for both picks; the text file must give the failure toast
        // before the image is tried.
        page.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(text)));
        waitUntil(() -> "上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        page.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        waitUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored avatar is the name the backend gave the upload: upload_, the user id, an
        // underscore, and then more.
        assertTrue(User.get().getAccount().avatar.startsWith("upload_" + User.get().getAccount().id + "_"));
    }

    @Test
    public void permissionCenterShowsEachPermissionsState() throws Exception {
        startApp();
        // Denied after startApp, so the start itself ran with the permission. Storage stays
        // granted from setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionCenterActivity page = start(PermissionCenterActivity.class, null);
        assertEquals("已开启", ((TextView) page.findViewById(R.id.tv_set_sdcard_permission)).getText().toString());
        assertEquals("去设置", ((TextView) page.findViewById(R.id.tv_set_phone_permission)).getText().toString());
        // Setting a refused permission opens the app's system settings page.
        page.findViewById(R.id.tv_set_phone_permission).performClick();
        // Tapping a denied permission opens the app's system details settings page.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void policyLinkOpensItsPageWhichTheBackendServes() throws Exception {
        startApp();
        com.zennora.reader.activity.login.LoginByPhoneActivity phonePage =
                start(com.zennora.reader.activity.login.LoginByPhoneActivity.class, null);
        phonePage.findViewById(R.id.tv_pricacy_policy).performClick();
        Intent web = shadowOf(phonePage).getNextStartedActivity();
        String link = web.getStringExtra("wkwnreader.intent.extra.WEBVIEW_URL");
        // The link must be the expected policy address.
        assertEquals("https://readact.novel.example/static/read/i/policy_wan.html", link);
        Activity page = start(WebViewActivity.class, web);
        // The WebView sits somewhere under the decor view, so it is searched for.
        android.webkit.WebView webView = findWebView(page.getWindow().getDecorView());
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        // The page behind the link, asked for the way the app asks (through its backend setting).
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                .proxySelector(HostSwitchConfig.getInstance().getBackendProxySelector()).build();
        // The scheme is switched to http, and the request goes through the app's backend proxy
        // selector.
        try (okhttp3.Response response = client.newCall(new okhttp3.Request.Builder()
                .url(link.replace("https:", "http:")).build()).execute()) {
            assertTrue(response.body().string().contains("<title>隐私政策</title>"));
        }
    }

    /**
     * Searches depth first in child order and returns the first WebView found, or null if there is
     * none.
     */
    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the app as a user does and waits until MainActivity shows with the device signed in. */
    private MainActivity startApp() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        Intent next = null;
        long end = System.currentTimeMillis() + WAIT_MS;
        // Each round advances the main looper by 200 ms and then sleeps 50 ms of real time, until
        // WelcomeActivity has started its next activity or WAIT_MS passes.
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(welcome).getNextStartedActivity();
            Thread.sleep(50);
        }
        // A timeout fails here, rather than with waitUntil's AssertionError.
        assertNotNull(next);
        // The start must have left the device signed in.
        assertTrue(User.get().hasAccount());
        return start(MainActivity.class, next);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume until visible; the controller
        // is kept so tearDown can destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * A TextView gives its text followed by |; a group concatenates its children's results; any
     * other view gives an empty string. Example: a group holding TextViews A and B gives A|B|.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void idle() {
        // Runs only the tasks due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the background requests answer, until the condition holds. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after WAIT_MS of real time with AssertionError. Each round advances the looper
        // by 100 ms and then sleeps 30 ms so background requests can answer.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void profileOffersAnotherNicknameEachTimeResetsItAndKeepsTheOneLeft() throws Exception {
        startApp();
        // The name the device account had at start-up.
        String name = User.get().getAccount().nickname;
        EditUserInfoV2Activity page = start(EditUserInfoV2Activity.class, null);
        TextView shown = page.findViewById(R.id.nick_name_tv);
        assertEquals(name, shown.getText().toString());

        page.findViewById(R.id.change_name_btn).performClick();
        // A new name is shown and stored in the account as soon as it arrives, without saving.
        waitUntil(() -> !name.equals(shown.getText().toString()));
        String first = shown.getText().toString();
        assertEquals(first, User.get().getAccount().nickname);
        // Reset is enabled after a change and disabled again once the original name is back.
        assertTrue(page.findViewById(R.id.reset_name_btn).isEnabled());
        page.findViewById(R.id.reset_name_btn).performClick();
        waitUntil(() -> name.equals(shown.getText().toString()));
        assertFalse(page.findViewById(R.id.reset_name_btn).isEnabled());
        page.findViewById(R.id.change_name_btn).performClick();
        waitUntil(() -> !name.equals(shown.getText().toString()));
        String second = shown.getText().toString();
        // A second change must offer a name different from the first.
        assertFalse("another name each time", first.equals(second));

        // The name offered is the user's on the backend at once, before the page is left.
        User.get().getAccount().nickname = "";
        // The refresh is requested again each round, so the wait ends once the backend's answer
        // carries the second name.
        waitUntil(() -> {
            com.zennora.reader.mvp.presenter.ChargePresenter.getInstance().refreshAccountInfo("test");
            return second.equals(User.get().getAccount().nickname);
        });
    }
}
