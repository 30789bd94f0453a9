package com.zennora.reader.network.service;

import android.os.Build;

import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.presenter.ClientIdProvider;
import com.zennora.reader.util.UserUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The account requests to the app's server. Calls block; callers run them off the main thread.
 */
public class AccountService {
    private static AccountService instance;

    private final Api api;

    private AccountService() {
        api = ServiceGenerator.createService(Api.class);
    }

    public static synchronized AccountService getInstance() {
        if (instance == null) {
            instance = new AccountService();
        }
        return instance;
    }

    /**
     * Device authorization: registers this install (or finds it again by its stored device id
     * or token) and answers with the account to use.
     */
    public AuthRespBean auth() {
        Map<String, Object> body = new HashMap<>();
        body.put("device_id", UserUtils.getDeviceId());
        body.put("client_id", ClientIdProvider.getInstance().getClientId());
        body.put("brand", Build.BRAND);
        body.put("model", Build.MODEL);
        body.put("os_version", Build.VERSION.RELEASE);
        return ServiceCalls.execute(api.auth(body), new AuthRespBean());
    }

    /** Signs in with the auth code the sign-in service gave; answers with the account to use. */
    public AuthRespBean login(String authCode) {
        Map<String, Object> body = new HashMap<>();
        body.put("auth_code", authCode);
        body.put("device_id", UserUtils.getDeviceId());
        return ServiceCalls.execute(api.login(body), new AuthRespBean());
    }

    /** Signs the user out; answers with the device's own (guest) account to use from now on. */
    public AuthRespBean logout() {
        Map<String, Object> body = new HashMap<>();
        body.put("device_id", UserUtils.getDeviceId());
        return ServiceCalls.execute(api.logout(body), new AuthRespBean());
    }

    /** Keeps the phone number the carrier gave (masked) for the user; answers with the mask kept. */
    public com.zennora.reader.mvp.model.RespBean.SaveMobileRespBean saveMobile(int netType, String mobile, String maskPhone,
                                                                               int type, int source) {
        Map<String, Object> body = new HashMap<>();
        body.put("net_type", netType);
        body.put("mobile", mobile);
        body.put("mask_phone", maskPhone);
        body.put("type", type);
        body.put("source", source);
        return ServiceCalls.execute(api.saveMobile(body), new com.zennora.reader.mvp.model.RespBean.SaveMobileRespBean());
    }

    interface Api {
        @POST("v1/auth/logout")
        Call<AuthRespBean> logout(@Body Map<String, Object> body);

        @POST("v1/user/mobile/save")
        Call<com.zennora.reader.mvp.model.RespBean.SaveMobileRespBean> saveMobile(@Body Map<String, Object> body);

        @POST("v1/auth/login")
        Call<AuthRespBean> login(@Body Map<String, Object> body);

        @POST("v1/auth/auto")
        Call<AuthRespBean> auth(@Body Map<String, Object> body);
    }
}
