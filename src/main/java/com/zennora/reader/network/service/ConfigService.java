package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The global config request to the app's server. Calls block; callers run them off the main
 * thread.
 */
public class ConfigService {
    private static ConfigService instance;

    private final Api api;

    private ConfigService() {
        api = ServiceGenerator.createService(Api.class);
    }

    public static synchronized ConfigService getInstance() {
        if (instance == null) {
            instance = new ConfigService();
        }
        return instance;
    }

    /**
     * The app-wide switches and texts the server hands out.
     */
    public BaseRespBean<ConfigRespBean.DataBean> getConfig() {
        return ServiceCalls.execute(api.getConfig(), new BaseRespBean<ConfigRespBean.DataBean>());
    }

    /** The local push the server has for the scene (e.g. "net_change"); no data when none. */
    public BaseRespBean<com.zennora.reader.bean.LocalPushDataBean.DataBean> getLocalPush(String scene) {
        return ServiceCalls.execute(api.getLocalPush(scene), new BaseRespBean<com.zennora.reader.bean.LocalPushDataBean.DataBean>());
    }

    /** The strong remind the server has for the user; no data when none. */
    public com.zennora.reader.mvp.model.RespBean.PushStrongRemindRespBean getStrongRemind() {
        return ServiceCalls.execute(api.getStrongRemind(), new com.zennora.reader.mvp.model.RespBean.PushStrongRemindRespBean());
    }

    /** Reports a push's state: 0 shown, 1 clicked, 2 closed. */
    public BaseRespBean<Object> reportPushStatus(String pushId, int status) {
        java.util.Map<String, Object> body = new java.util.HashMap<>();
        body.put("push_id", pushId);
        body.put("status", status);
        return ServiceCalls.execute(api.reportPushStatus(body), new BaseRespBean<Object>());
    }

    /** The server's switch config (one JSON object of switches), which ConfigStore keeps. */
    public BaseRespBean<com.google.gson.JsonObject> getSwitchConfig() {
        return ServiceCalls.execute(api.getSwitchConfig(), new BaseRespBean<com.google.gson.JsonObject>());
    }

    interface Api {
        @GET("v1/config")
        Call<BaseRespBean<ConfigRespBean.DataBean>> getConfig();

        @GET("v1/push/local")
        Call<BaseRespBean<com.zennora.reader.bean.LocalPushDataBean.DataBean>> getLocalPush(@retrofit2.http.Query("scene") String scene);

        @GET("v1/push/strong_remind")
        Call<com.zennora.reader.mvp.model.RespBean.PushStrongRemindRespBean> getStrongRemind();

        @retrofit2.http.POST("v1/push/status")
        Call<BaseRespBean<Object>> reportPushStatus(@retrofit2.http.Body java.util.Map<String, Object> body);

        @GET("v1/config/switch")
        Call<BaseRespBean<com.google.gson.JsonObject>> getSwitchConfig();
    }
}
