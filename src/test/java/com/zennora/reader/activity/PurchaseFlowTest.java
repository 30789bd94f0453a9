package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.network.service.ChargeService;
import com.zennora.reader.util.ActivityNavigator;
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
import java.util.function.BooleanSupplier;

/**
 * J15-J17 from the app's start, against the stand-in backend: the device signed in before as
 * user 10001 of the data set (120 points), so the app signs in as that user and opens MainActivity;
 * the pages are then opened the way the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseFlowTest {
    private static final long WAIT_MS = 30_000;

    private StubBackendServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StubBackendServer();
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        PrefConfig.setHasAgreeProvancy(true);
        PrefConfig.setHasAgreeServiceProvancy(true);
        PrefConfig.setNeedShowProvancy(false);
        ReaderSettings.getInstance().setFirstOpen(true);
        ReaderPrefs.setLauncherRequestPermission(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        User.get().saveAccount("", "9v", new User.UserAccount());
        RuntimeEnvironment.getApplication().onCreate();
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
    }

    @Test
    public void chargeOrderLeftUnpaidKeepsTheBalance() throws Exception {
        long t0 = System.currentTimeMillis();
        MainActivity main = startApp();
        System.out.println("T start " + (System.currentTimeMillis() - t0));
        ActivityNavigator.openCharge(main);
        ChargeActivity charge = start(shadowOf(main).getNextStartedActivity());
        View tile = waitFor(() -> findText(charge.getWindow().getDecorView(), "送300点") != null,
                () -> findText(charge.getWindow().getDecorView(), "送300点"));
        ((View) tile.getParent()).performClick();
        charge.findViewById(R.id.btn_recharge).performClick();

        waitFor(() -> "已取消充值".contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast())), () -> null);
        assertEquals(120, User.get().getBalance());
        long orderId = WKRApplication.get().sessionStartTime;
        assertEquals("the order was made and cancelled, unpaid", 3,
                ChargeService.getInstance().checkCharge("alisdkgirlnew", orderId, 0).getData().getState());
        System.out.println("T charge " + (System.currentTimeMillis() - t0));
    }

    private MainActivity startApp() throws Exception {
        WelcomeActivity welcome = start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        Intent next = waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null,
                () -> shadowOf(welcome).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", User.get().getAccount().id);
        return start(next);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Runs the main looper while the backend answers, until ready, then gives what value makes. */
    private static <V> V waitFor(BooleanSupplier ready, java.util.function.Supplier<V> value) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!ready.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            looper.idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        return value.get();
    }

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
