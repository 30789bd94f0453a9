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

    /** The number of the last pre-login, which the carrier signs in on confirmation. */
    private static String preLoginPhone;

    /** Asks the WiFi master app for the user's profile; without the app it answers code 0 at once. */
    public static void getSimpleProfile(long timeoutMillis, BLCallback callback) {
        getLoginCode(timeoutMillis, "profile", callback);
    }

    /**
     * Which carrier sign-in the SIM allows: 1 China Mobile, 4 China Unicom, 2 none (no SIM or
     * another carrier). The scene names the carrier switch asked for.
     */
    public static int getAutoLoginType(String scene) {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                com.zennora.reader.application.WKRApplication.get().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) {
            return 2;
        }
        switch (operator) {
            case "46000": case "46002": case "46007": case "46008":
                return 1;
            case "46001": case "46006": case "46009":
                return 4;
            default:
                return 2;
        }
    }

    /**
     * The carrier gives the SIM's number, masked (code 1 with a PreLoginResult), or code 0 when
     * the SIM allows no carrier sign-in or has no number; answers on the main thread.
     */
    public static void preLogin(final BLCallback callback) {
        final int type = getAutoLoginType("");
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                com.zennora.reader.application.WKRApplication.get().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        String number = tm == null ? null : tm.getLine1Number();
        final String phone = number == null ? "" : number.replaceAll("^\\+86", "").replaceAll("\\D", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (type == 2 || phone.length() < 7) {
                    callback.run(0, "no carrier sign-in for this SIM", null);
                    return;
                }
                preLoginPhone = phone;
                com.lantern.auth.onekey.prelogin.PreLoginResult result = new com.lantern.auth.onekey.prelogin.PreLoginResult();
                result.mLoginType = type;
                result.mMaskPhone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
                callback.run(1, "ok", result);
            }
        });
    }

    /** The carrier signs the pre-login's number in with the sign-in service: a LoginResult with its auth code. */
    public static void confirmLogin(String scope, com.lantern.auth.onekey.prelogin.PreLoginResult preLogin, BLCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("country_code", "86");
        body.addProperty("phone", preLoginPhone);
        body.addProperty("login_type", preLogin.mLoginType);
        body.addProperty("scope", scope);
        call("onekey/login", body, callback);
    }
}
