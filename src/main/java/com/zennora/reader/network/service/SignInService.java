package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.BindFriendRespBean;
import com.zennora.reader.mvp.model.RespBean.EarnInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInIndexRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInLotteryRespBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The daily sign-in and earnings requests to the app's server: the sign-in month, signing in
 * (today or a missed day), the run's big prize, the sign-in lottery, the user's earnings and
 * binding a friend by invitation code. Calls block; callers run them off the main thread.
 */
public class SignInService {
    private static SignInService instance;

    private final Api api;

    private SignInService() {
        api = ServiceGenerator.createService(Api.class);
    }

    public static synchronized SignInService getInstance() {
        if (instance == null) {
            instance = new SignInService();
        }
        return instance;
    }

    public SignInDetailRespBean getSignInDetail() {
        return ServiceCalls.execute(api.getSignInDetail(), new SignInDetailRespBean());
    }

    /** Signs in the date (yyyy-MM-dd), or today when date is null. */
    public SignInIndexRespBean signIn(String date) {
        Map<String, Object> body = new HashMap<>();
        if (date != null) {
            body.put("date", date);
        }
        return ServiceCalls.execute(api.signIn(body), new SignInIndexRespBean());
    }

    /** Takes the big prize of the sign-in run. */
    public BaseRespBean<Object> takeSignInEnd() {
        return ServiceCalls.execute(api.takeSignInEnd(new HashMap<String, Object>()), new BaseRespBean<Object>());
    }

    public SignInLotteryRespBean drawLottery() {
        return ServiceCalls.execute(api.drawLottery(new HashMap<String, Object>()), new SignInLotteryRespBean());
    }

    public EarnInfoRespBean getEarnInfo() {
        return ServiceCalls.execute(api.getEarnInfo(), new EarnInfoRespBean());
    }

    public BindFriendRespBean bindFriend(String code) {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        return ServiceCalls.execute(api.bindFriend(body), new BindFriendRespBean());
    }

    interface Api {
        @GET("v1/signin/detail")
        Call<SignInDetailRespBean> getSignInDetail();

        @POST("v1/signin")
        Call<SignInIndexRespBean> signIn(@Body Map<String, Object> body);

        @POST("v1/signin/end")
        Call<BaseRespBean<Object>> takeSignInEnd(@Body Map<String, Object> body);

        @POST("v1/signin/lottery")
        Call<SignInLotteryRespBean> drawLottery(@Body Map<String, Object> body);

        @GET("v1/earn/info")
        Call<EarnInfoRespBean> getEarnInfo();

        @POST("v1/friend/bind")
        Call<BindFriendRespBean> bindFriend(@Body Map<String, Object> body);
    }
}
