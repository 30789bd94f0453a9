package com.lantern.auth.openapi;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lantern.auth.core.BLCallback;
import com.zennora.reader.config.HostSwitchConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the WiFi master sign-in and pay SDK's entry point. There is no WiFi master app
 * behind it, so it answers that the app is not installed. Its phone sign-in (a code sent by text
 * message, then the number and code exchanged for an auth code) goes to the sign-in service's
 * host, which the app's backend setting (reader.backend.url) routes to the stand-in backend; the
 * callbacks answer on the main thread.
 */
public class OAuthApi {
    /** The sign-in service's address. */
    private static final String AUTH_HOST = "http://auth.wifi-signin.example/";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .proxySelector(HostSwitchConfig.getInstance().getBackendProxySelector())
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    private static int permissions;

    public static boolean isWkAppInstalled() {
        return false;
    }

    /** The user data the sign-in asks for (a bit set); kept for the next request. */
    public static void setPermissions(int value) {
        permissions = value;
    }

    /**
     * Asks the WiFi master app for a sign-in code; without the app it answers code 0 ("not
     * installed") at once, on the main thread.
     */
    public static void getLoginCode(long timeoutMillis, String scope, final BLCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.run(0, "WiFi master app not installed", null);
            }
        });
    }

    /** Asks the service to text a code to the number; answers code 1 with an empty LoginResult. */
    public static void getSMSCode(SMSInfo info, BLCallback callback) {
        JsonObject body = phone(info);
        call("sms/send", body, callback);
    }

    /** Exchanges the number and its code for an auth code (LoginResult.mAuthCode). */
    public static void loginBySMSCode(LoginInfo info, BLCallback callback) {
        JsonObject body = phone(info);
        body.addProperty("sms_code", info.smsCode);
        call("sms/login", body, callback);
    }

    private static JsonObject phone(SMSInfo info) {
        JsonObject body = new JsonObject();
        body.addProperty("country_code", info.countryCode);
        body.addProperty("phone", info.phoneNum);
        body.addProperty("scope", info.scope);
        body.addProperty("permissions", permissions);
        return body;
    }

    private static void call(final String path, final JsonObject body, final BLCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String msg = "network error";
                LoginResult result = null;
                Request request = new Request.Builder().url(AUTH_HOST + path)
                        .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build();
                try (Response response = CLIENT.newCall(request).execute()) {
                    JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    code = reply.get("code").getAsInt() == 0 ? 1 : 0;
                    msg = reply.get("message").getAsString();
                    result = new LoginResult();
                    result.mMsg = msg;
                    if (reply.has("data") && reply.getAsJsonObject("data").has("auth_code")) {
                        result.mAuthCode = reply.getAsJsonObject("data").get("auth_code").getAsString();
                    }
                } catch (Exception e) {
                    msg = String.valueOf(e.getMessage());
                }
                final int answerCode = code;
                final String answerMsg = msg;
                final LoginResult answer = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.run(answerCode, answerMsg, answer);
                    }
                });
            }
        }).start();
    }
}
