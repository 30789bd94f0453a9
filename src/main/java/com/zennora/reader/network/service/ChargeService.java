package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.GainVoucherRespBean;
import com.zennora.reader.mvp.model.RespBean.VoucherListByFieldRespBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.CashOutSuccessRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeWayRespBean;
import com.zennora.reader.mvp.model.RespBean.CommonChargeActivityRespBean;
import com.zennora.reader.mvp.model.RespBean.CouponListRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.RespBean.WithDrawRespBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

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

    /** The charge page's pay ways, preset prices, banners and vouchers. */
    public ChargeWayRespBean getChargeWays(Map<String, Object> query) {
        return ServiceCalls.execute(api.getChargeWays(query), new ChargeWayRespBean());
    }

    /** Creates a charge order; the answer says how to pay it. */
    public ChargeRespBean createOrder(Map<String, Object> body) {
        return ServiceCalls.execute(api.createOrder(body), new ChargeRespBean());
    }

    /** The state of a charge order (2 paid) and what the payment brought. */
    public ChargeCheckRespBean checkCharge(String payWay, long orderId, int buyVip) {
        return ServiceCalls.execute(api.checkCharge(payWay, orderId, buyVip), new ChargeCheckRespBean());
    }

    /** Cancels an unpaid charge order. */
    public BaseRespBean<Object> cancelOrder(long orderId) {
        return ServiceCalls.execute(api.cancelOrder(orderId), new BaseRespBean<Object>());
    }

    /** The pay ways that can pay without a pay screen, with the user's status for each. */
    public com.zennora.reader.mvp.model.RespBean.FastPayListRespBean getFastPayList() {
        return ServiceCalls.execute(api.getFastPayList(), new com.zennora.reader.mvp.model.RespBean.FastPayListRespBean());
    }

    /** The signing order that turns fast pay on for a pay way. */
    public FastPayInfoRespBean getFastPayInfo(String payWay, int discountId) {
        return ServiceCalls.execute(api.getFastPayInfo(payWay, discountId), new FastPayInfoRespBean());
    }

    /** Whether fast pay is on for a pay way after its signing order. */
    public FastPayCheckRespBean checkFastPayStatus(String payWay, String orderId, int status) {
        return ServiceCalls.execute(api.checkFastPayStatus(payWay, orderId, status), new FastPayCheckRespBean());
    }

    /** The charge page's activity: the offer made to a user leaving without paying. */
    public CommonChargeActivityRespBean getChargeActivity(int type, int source) {
        return ServiceCalls.execute(api.getChargeActivity(type, source), new CommonChargeActivityRespBean());
    }

    /** Tells the server the user agreed to the pay privacy terms. */
    public BaseRespBean<Object> reportPrivacyAgreed() {
        return ServiceCalls.execute(api.reportPrivacyAgreed(), new BaseRespBean<Object>());
    }

    /** Asks to cash out an amount to an account. */
    public WithDrawRespBean cashOut(Map<String, Object> body) {
        return ServiceCalls.execute(api.cashOut(body), new WithDrawRespBean());
    }

    /** The progress of a cash-out order. */
    public CashOutSuccessRespBean getCashOutResult(String orderId) {
        return ServiceCalls.execute(api.getCashOutResult(orderId), new CashOutSuccessRespBean());
    }

    /** The user's vouchers of one kind: 0 gifts, 1 vouchers. */
    public CouponListRespBean getCouponList(int type) {
        return ServiceCalls.execute(api.getCouponList(type), new CouponListRespBean());
    }

    /** The user's vouchers usable for this kind of purchase (field, 2 for a whole book) of the book. */
    public VoucherListByFieldRespBean getVoucherListByField(int field, int bookId) {
        return ServiceCalls.execute(api.getVoucherListByField(field, bookId), new VoucherListByFieldRespBean());
    }

    /** Takes the voucher (its kind voucherId) offered with the book; field 1 for the detail page's offer. */
    public GainVoucherRespBean gainVoucher(String voucherId, int bookId, int field) {
        return ServiceCalls.execute(api.gainVoucher(voucherId, bookId, field), new GainVoucherRespBean());
    }

    interface Api {
        @FormUrlEncoded
        @POST("v1/voucher/gain")
        Call<GainVoucherRespBean> gainVoucher(@Field("voucher_id") String voucherId, @Field("book_id") int bookId,
                                              @Field("field") int field);

        @GET("v1/voucher/list_by_field")
        Call<VoucherListByFieldRespBean> getVoucherListByField(@Query("field") int field, @Query("book_id") int bookId);

        @GET("v1/vip/info")
        Call<VipListRespBean> getVipInfo(@Query("vip_type") String vipType, @Query("book_id") int bookId,
                                         @Query("from_ad") int fromAd);

        @GET("v1/charge/ways")
        Call<ChargeWayRespBean> getChargeWays(@QueryMap Map<String, Object> query);

        @POST("v1/charge/order")
        Call<ChargeRespBean> createOrder(@Body Map<String, Object> body);

        @GET("v1/charge/status")
        Call<ChargeCheckRespBean> checkCharge(@Query("pay_way") String payWay, @Query("order_id") long orderId,
                                              @Query("buy_vip") int buyVip);

        @POST("v1/charge/cancel")
        Call<BaseRespBean<Object>> cancelOrder(@Query("order_id") long orderId);

        @GET("v1/charge/fastpay/list")
        Call<com.zennora.reader.mvp.model.RespBean.FastPayListRespBean> getFastPayList();

        @GET("v1/charge/fastpay/info")
        Call<FastPayInfoRespBean> getFastPayInfo(@Query("pay_way") String payWay, @Query("discount_id") int discountId);

        @GET("v1/charge/fastpay/status")
        Call<FastPayCheckRespBean> checkFastPayStatus(@Query("pay_way") String payWay, @Query("order_id") String orderId,
                                                      @Query("status") int status);

        @GET("v1/charge/activity")
        Call<CommonChargeActivityRespBean> getChargeActivity(@Query("type") int type, @Query("source") int source);

        @POST("v1/user/privacy/agree")
        Call<BaseRespBean<Object>> reportPrivacyAgreed();

        @POST("v1/cashout")
        Call<WithDrawRespBean> cashOut(@Body Map<String, Object> body);

        @GET("v1/cashout/status")
        Call<CashOutSuccessRespBean> getCashOutResult(@Query("order_id") String orderId);

        @GET("v1/voucher/list")
        Call<CouponListRespBean> getCouponList(@Query("type") int type);
    }
}
