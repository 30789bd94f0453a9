/*
 * Exercises the request interceptor of ServiceGenerator's STAT_HTTP_CLIENT by sending requests
 * through a copy of that client to a local StubBackendServer. The copy adds one more network
 * interceptor after the client's own, so the list holds each request as it went on the wire, with
 * its encrypted body and added headers. Each test reads that recorded request and the JSON reply,
 * whose content shows whether the server could decrypt and match it.
 */
package com.zennora.reader.network.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.util.CryptoUtils;
import com.zennora.stub.backend.StubBackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * ServiceGenerator's request interceptor, seen on requests sent through its client to the
 * stand-in backend: what goes on the wire is recorded by a network interceptor added last.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceGeneratorTest {
    /** The data set's user (stubs/backend-data/users.json). */
    private static final String USER_TOKEN = "5f0c2a9e7d3b41c8a6e2f91b0d4c7a13";

    private final StubBackendServer server = new StubBackendServer();
    /**
     * Requests in the order they reached the network, so index 0 is a test's first call and index
     * 1 its second.
     */
    private final List<Request> sent = new ArrayList<>();
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        // Saves an empty account so each test starts from the same user state.
        User.get().saveAccount("", "", null);
        // newBuilder keeps the original client's interceptors and settings; the lambda records
        // chain.request() and passes it on unchanged.
        client = ServiceGenerator.STAT_HTTP_CLIENT.newBuilder()
                .addNetworkInterceptor(chain -> {
                    sent.add(chain.request());
                    return chain.proceed(chain.request());
                })
                .build();
    }

    @After
    public void tearDown() {
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void appServerPostIsEncryptedAndSignedOverTheSentBody() throws Exception {
        JSONObject reply = call(post("http://api.novelapp.example/v1/auth/auto", "{\"device_id\":\"9v\"}"));

        Request request = sent.get(0);
        String body = bodyOf(request);
        // An encrypted body no longer opens with the JSON brace, and X-Validate must equal the
        // hash of exactly those sent bytes, read back from the recorded request.
        assertFalse(body.startsWith("{"));
        assertEquals(CryptoUtils.hash(body), request.header("X-Validate"));
        assertEquals(ReaderSettings.DEFAULT_CHANNEL, request.header("channel"));
        // the backend decrypted it with the app server's key and found the device's user
        assertEquals("10001", reply.getJSONObject("data").getString("id"));
    }

    @Test
    public void adServerPostIsEncryptedWithTheAdKeyAndNotSigned() throws Exception {
        JSONObject reply = call(post("http://ads.adplatform.example/v1/ad/splash", "{\"slot_id\":34}"));

        Request request = sent.get(0);
        assertFalse(bodyOf(request).startsWith("{"));
        // The ad host gets neither X-Validate nor channel; a reply code of 0 shows the server
        // still decrypted the body.
        assertNull(request.header("X-Validate"));
        assertNull(request.header("channel"));
        // the backend decrypts ad hosts' bodies with the ad key only
        assertEquals(0, reply.getInt("code"));
    }

    @Test
    public void storedAccountTokenGoesOnlyWithTheAuthRequest() throws Exception {
        // commit writes synchronously, so the token is in the token_store preferences before the
        // first request is built.
        WKRApplication.getInstance().getSharedPreferences("token_store", Context.MODE_PRIVATE)
                .edit().putString("account_token", USER_TOKEN).commit();

        JSONObject auth = call(post("http://api.novelapp.example/v1/auth/auto", "{}"));
        // The stored token goes out with X-Token-Type 2 on the auth request, and the server
        // answers with user 10001.
        assertEquals(USER_TOKEN, sent.get(0).header("X-Token"));
        assertEquals("2", sent.get(0).header("X-Token-Type"));
        assertEquals("10001", auth.getJSONObject("data").getString("id"));

        JSONObject info = call(new Request.Builder().url("http://api.novelapp.example/v1/user/info").build());
        // The following GET carries no token; with no body, its X-Validate is the hash of the
        // path, and the server answers code 401.
        assertNull(sent.get(1).header("X-Token"));
        assertEquals(CryptoUtils.hash("/v1/user/info"), sent.get(1).header("X-Validate"));
        assertEquals(401, info.getInt("code"));
    }

    private static Request post(String url, String json) {
        return new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json)).build();
    }

    /**
     * Try-with-resources closes the response; the body is read in full and parsed as JSON, so a
     * non-JSON reply throws.
     */
    private JSONObject call(Request request) throws Exception {
        try (Response response = client.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /**
     * Used only on POST requests, since body() is null on a request without a body; writing into
     * an okio Buffer yields the bytes as sent.
     */
    private static String bodyOf(Request request) throws Exception {
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        return buffer.readUtf8();
    }
}
