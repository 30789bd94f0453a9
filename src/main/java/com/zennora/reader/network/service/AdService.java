package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The ad requests to the app's ad server. Calls block; callers run them off the main thread.
 */
public class AdService {
    private static AdService instance;

    private final Api api;

    private AdService() {
        api = ServiceGenerator.createAdService(Api.class);
    }

    public static synchronized AdService getInstance() {
        if (instance == null) {
            instance = new AdService();
        }
        return instance;
    }

    /**
     * Asks for reward (encourage) video ads for the slot. requestId names the request; adType is
     * the kind of ad asked for; bookId and chapterId the book being read (-1 for none); position
     * the place in the page the ad is for.
     */
    public WFADRespBean getEncourageVideoAd(String requestId, int adType, int slotId, int bookId, int chapterId, int position) {
        return ServiceCalls.execute(api.getEncourageVideoAd(requestId, adType, slotId, bookId, chapterId, position), new WFADRespBean());
    }

    /**
     * Grants the user the prize of an ad (prizeType, e.g. 1 ad-free reading time) for the book and
     * chapter (-1 for none); adId names the ad watched (null for none), source where it was shown.
     */
    public com.zennora.reader.mvp.model.RespBean.BaseRespBean<Object> sendReward(int bookId, int chapterId, String adId,
                                                                                int prizeType, int source) {
        return ServiceCalls.execute(api.sendReward(bookId, chapterId, adId, prizeType, source),
                new com.zennora.reader.mvp.model.RespBean.BaseRespBean<Object>());
    }

    /** Asks for the shelf's feed ads for the slot (type: the shelf's kind); requestId names the request. */
    public WFADRespBean getBookShelfAD(String requestId, int type, int slotId) {
        return ServiceCalls.execute(api.getBookShelfAD(requestId, type, slotId), new WFADRespBean());
    }

    interface Api {
        @GET("v1/ad/bookshelf")
        Call<WFADRespBean> getBookShelfAD(@Query("request_id") String requestId, @Query("type") int type,
                                          @Query("slot_id") int slotId);

        @retrofit2.http.FormUrlEncoded
        @retrofit2.http.POST("v1/ad/reward")
        Call<com.zennora.reader.mvp.model.RespBean.BaseRespBean<Object>> sendReward(@retrofit2.http.Field("book_id") int bookId,
                                                                                    @retrofit2.http.Field("chapter_id") int chapterId,
                                                                                    @retrofit2.http.Field("ad_id") String adId,
                                                                                    @retrofit2.http.Field("prize_type") int prizeType,
                                                                                    @retrofit2.http.Field("source") int source);

        @GET("v1/ad/encourage")
        Call<WFADRespBean> getEncourageVideoAd(@Query("request_id") String requestId, @Query("ad_type") int adType,
                                               @Query("slot_id") int slotId, @Query("book_id") int bookId,
                                               @Query("chapter_id") int chapterId, @Query("position") int position);
    }
}
