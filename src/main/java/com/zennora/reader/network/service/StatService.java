package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Sends statistics records and log events to the stat server. Calls block; callers run them off
 * the main thread.
 */
public class StatService {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static StatService instance;

    private final Api api;

    private StatService() {
        api = ServiceGenerator.createStatService(Api.class);
    }

    public static synchronized StatService getInstance() {
        if (instance == null) {
            instance = new StatService();
        }
        return instance;
    }

    /**
     * Uploads one statistics record (page, position and item codes, time, extra data).
     */
    public BaseRespBean<Object> reportStat(JSONObject record) {
        return ServiceCalls.execute(api.reportStat(RequestBody.create(JSON, record.toString())), new BaseRespBean<Object>());
    }

    /**
     * Uploads one log event.
     */
    public BaseRespBean<Object> reportEvent(JSONObject event) {
        return ServiceCalls.execute(api.reportEvent(RequestBody.create(JSON, event.toString())), new BaseRespBean<Object>());
    }

    interface Api {
        @POST("v1/stat/report")
        Call<BaseRespBean<Object>> reportStat(@Body RequestBody body);

        @POST("v1/stat/event")
        Call<BaseRespBean<Object>> reportEvent(@Body RequestBody body);
    }
}
