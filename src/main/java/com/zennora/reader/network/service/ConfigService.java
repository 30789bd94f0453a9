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

    interface Api {
        @GET("v1/config")
        Call<BaseRespBean<ConfigRespBean.DataBean>> getConfig();
    }
}
