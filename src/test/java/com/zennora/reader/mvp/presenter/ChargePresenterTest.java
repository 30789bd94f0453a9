/*
 * Checks that ChargePresenter's startAuth, run against a StubBackendServer on a free port, ends by
 * posting a DeviceAuthEvent whose action is ACTION_INIT_COMPLETELY. The test subscribes itself on
 * the default EventBus. The event may arrive on another thread, so the handler stores it in a
 * volatile field and releases a one-count latch, which the test waits on for up to 30 seconds.
 */
package com.zennora.reader.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.event.DeviceAuthEvent;
import com.zennora.stub.backend.StubBackendServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChargePresenterTest {
    private final StubBackendServer server = new StubBackendServer();
    /**
     * Counts down on the first DeviceAuthEvent only; any later event just overwrites authEvent.
     */
    private final CountDownLatch authEnded = new CountDownLatch(1);
    private volatile DeviceAuthEvent authEvent;

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server.start(0);
        // The server's URL goes into the property named by HostSwitchConfig before any presenter
        // call, and tearDown clears it so it does not carry over.
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Subscribe
    public void onDeviceAuth(DeviceAuthEvent event) {
        authEvent = event;
        authEnded.countDown();
    }

    @Test
    public void startAuthRegistersTheDeviceWithTheBackend() throws Exception {
        ChargePresenter.getInstance().startAuth();

        // await returns false on timeout, so a missing event fails here instead of hanging; on
        // true, authEvent was written before the countDown that released it.
        assertTrue(authEnded.await(30, TimeUnit.SECONDS));
        assertEquals(ChargePresenter.ACTION_INIT_COMPLETELY, authEvent.getAction());
    }
}
