package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.VipListRespBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The charge and VIP requests to the app's server. Calls block; callers run them off the main
 * thread.
 */
public class ChargeService {
    private static ChargeService instance;

    private final Api api;

    private ChargeService() {
        api = ServiceGenerator.createService(Api.class);
    }

    public static synchronized ChargeService getInstance() {
        if (instance == null) {
            instance = new ChargeService();
        }
        return instance;
    }

    /**
     * The user's VIP state and the memberships on sale; vipType narrows them to one kind ("" for
     * all), bookId is the book the request comes from (0 for none), fromAd is 1 when an ad led to
     * the request.
     */
    public VipListRespBean getVipInfo(String vipType, int bookId, int fromAd) {
        return ServiceCalls.execute(api.getVipInfo(vipType, bookId, fromAd), new VipListRespBean());
    }

    interface Api {
        @GET("v1/vip/info")
        Call<VipListRespBean> getVipInfo(@Query("vip_type") String vipType, @Query("book_id") int bookId,
                                         @Query("from_ad") int fromAd);
    }
}
