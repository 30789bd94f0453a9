/*
 * UserCenterService keeps one lazily created instance whose Retrofit proxy is made once by
 * ServiceGenerator. Each public method builds a fresh Call, sometimes from a small map that
 * becomes the JSON body, and hands it with a new empty response bean to ServiceCalls.execute. That
 * call blocks and returns either the server's body or that bean marked with the failure code: the
 * HTTP status, -3 when the server is unreachable, or -1 when the answer is unreadable. Because a
 * bean is always returned and never null, callers must check its code before reading its data.
 */
package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.AboutRespBean;
import com.zennora.reader.mvp.model.RespBean.VersionRespBean;
import com.zennora.reader.mvp.model.RespBean.AvatarInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.AvatarListRespBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.BookHistoryTjRespBean;
import com.zennora.reader.mvp.model.RespBean.GetCouponRespBean;
import com.zennora.reader.mvp.model.RespBean.LevelRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.LotteryRespBean;
import com.zennora.reader.mvp.model.RespBean.NicknameInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.SaveAvatarNicknameRespBean;
import com.zennora.reader.mvp.model.RespBean.UserLevelRespBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The user-centre requests to the app's server: avatar and nickname, the about and feedback
 * pages, the level page with its lottery, and the reading history's recommendations. Calls
 * block; callers run them off the main thread.
 */
public class UserCenterService {
    /**
     * Created on the first getInstance call and then kept for the life of the process, so every
     * caller shares the one Api proxy.
     */
    private static UserCenterService instance;

    /**
     * Holds no per-request state, so concurrent calls from several worker threads only share the
     * proxy, and each request gets its own Call object.
     */
    private final Api api;

    private UserCenterService() {
        // Uses createService, not the createStatService that StatService uses, so these paths go
        // to the app's server rather than the stat server.
        api = ServiceGenerator.createService(Api.class);
    }

    /**
     * The method lock makes the null check and the creation one step, so two threads calling at
     * once cannot each build an instance and its proxy.
     */
    public static synchronized UserCenterService getInstance() {
        if (instance == null) {
            instance = new UserCenterService();
        }
        return instance;
    }

    public AvatarListRespBean getAvatarList() {
        // On any failure this returns the new AvatarListRespBean with only its code and message
        // set, so the list inside it is not there to read.
        return ServiceCalls.execute(api.getAvatarList(), new AvatarListRespBean());
    }

    /** An avatar offered to a user who has none. */
    public AvatarInfoRespBean getAvatarInfo() {
        return ServiceCalls.execute(api.getAvatarInfo(), new AvatarInfoRespBean());
    }

    /** A nickname offered to the user, another one on each call. */
    public NicknameInfoRespBean getNicknameInfo() {
        return ServiceCalls.execute(api.getNicknameInfo(), new NicknameInfoRespBean());
    }

    /** Saves the avatar and/or the nickname by their ids; an empty id leaves that one as it is. */
    public SaveAvatarNicknameRespBean saveAvatarNickname(String avatarId, String nicknameGroupId, String nicknameId) {
        Map<String, Object> body = new HashMap<>();
        // All three keys always go into the body, so a caller that changes only one of the two
        // values passes the other one's id as described above.
        body.put("avatar_id", avatarId);
        body.put("nickname_group_id", nicknameGroupId);
        body.put("nickname_id", nicknameId);
        return ServiceCalls.execute(api.saveAvatarNickname(body), new SaveAvatarNicknameRespBean());
    }

    /** Sets the nickname back to this name. */
    public NicknameInfoRespBean resetNickname(String nickname) {
        Map<String, Object> body = new HashMap<>();
        body.put("nickname", nickname);
        return ServiceCalls.execute(api.resetNickname(body), new NicknameInfoRespBean());
    }

    /** Changes the nickname to the one the user typed. */
    public com.zennora.reader.mvp.model.RespBean.NickNameRespBean updateNickName(String nickname) {
        Map<String, Object> body = new HashMap<>();
        body.put("nickname", nickname);
        return ServiceCalls.execute(api.updateNickName(body), new com.zennora.reader.mvp.model.RespBean.NickNameRespBean());
    }

    /** Uploads the image file (Base64 in the body) as the user's avatar. */
    public com.zennora.reader.mvp.model.RespBean.UploadAvatarRespBean uploadAvatar(byte[] image) {
        Map<String, Object> body = new HashMap<>();
        // NO_WRAP keeps line breaks out of the JSON string. Base64 turns every 3 bytes into 4
        // characters, so a 300,000-byte image becomes a 400,000-character string held in memory
        // next to the bytes.
        body.put("image", android.util.Base64.encodeToString(image, android.util.Base64.NO_WRAP));
        return ServiceCalls.execute(api.uploadAvatar(body), new com.zennora.reader.mvp.model.RespBean.UploadAvatarRespBean());
    }

    /** The user's messages from offset on, at most limit of them. */
    public com.zennora.reader.mvp.model.RespBean.MessageRespBean getMessages(int offset, int limit, int type) {
        // Paging is by offset: a second page of 20 is offset 20, limit 20, with the same type sent
        // again.
        return ServiceCalls.execute(api.getMessages(offset, limit, type), new com.zennora.reader.mvp.model.RespBean.MessageRespBean());
    }

    /** Tells the server which avatar and nickname the user ended up with. */
    public BaseRespBean<Object> reportUserInfoChange(boolean avatarChanged, String avatarId, String nicknameGroupId,
                                                     String nicknameId) {
        Map<String, Object> body = new HashMap<>();
        // The flag goes out as a number, not a JSON boolean: true becomes "avatar_changed":1 and
        // false becomes 0.
        body.put("avatar_changed", avatarChanged ? 1 : 0);
        body.put("avatar_id", avatarId);
        body.put("nickname_group_id", nicknameGroupId);
        body.put("nickname_id", nicknameId);
        return ServiceCalls.execute(api.reportUserInfoChange(body), new BaseRespBean<Object>());
    }

    public com.zennora.reader.mvp.model.RespBean.VersionRespBean checkVersion() {
        return ServiceCalls.execute(api.checkVersion(), new com.zennora.reader.mvp.model.RespBean.VersionRespBean());
    }

    public AboutRespBean getAbout() {
        return ServiceCalls.execute(api.getAbout(), new AboutRespBean());
    }

    /** Sends the user's feedback with the device identifier and an optional QQ number. */
    public BaseRespBean<Object> addFeedback(String content, String identifier, String qq) {
        Map<String, Object> body = new HashMap<>();
        // The three values go together in one JSON object; the identifier is passed in by the
        // caller and not read here.
        body.put("content", content);
        body.put("identifier", identifier);
        body.put("qq", qq);
        return ServiceCalls.execute(api.addFeedback(body), new BaseRespBean<Object>());
    }

    public UserLevelRespBean getUserLevel() {
        return ServiceCalls.execute(api.getUserLevel(), new UserLevelRespBean());
    }

    /** Takes the vouchers of the level's voucher benefit. */
    public GetCouponRespBean getLevelCoupon(int level, int value) {
        Map<String, Object> body = new HashMap<>();
        // Level and value together tell the server which level benefit to pay out; they are sent
        // as numbers in the JSON body.
        body.put("level", level);
        body.put("value", value);
        return ServiceCalls.execute(api.getLevelCoupon(body), new GetCouponRespBean());
    }

    public LotteryRespBean drawLottery() {
        // The empty map makes the POST carry an empty JSON object as its body. This draw is the
        // level page's and goes to v1/user/level/lottery, not to SignInService's sign-in lottery
        // path.
        return ServiceCalls.execute(api.drawLottery(new HashMap<String, Object>()), new LotteryRespBean());
    }

    public LevelRecommendBookRespBean getLevelRecommendBooks(int page, int size) {
        // Paging here is by page number, unlike the offset-based history and message lists; size
        // goes out as the "limit" query parameter.
        return ServiceCalls.execute(api.getLevelRecommendBooks(page, size), new LevelRecommendBookRespBean());
    }

    public BookHistoryTjRespBean getHistoryRecommend(int offset) {
        // Only the starting offset is sent, so the server decides how many recommendations come
        // back each time.
        return ServiceCalls.execute(api.getHistoryRecommend(offset), new BookHistoryTjRespBean());
    }

    /** Adds the book to the user's shelf on the server. */
    public com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean addToShelf(int bookId) {
        Map<String, Object> body = new HashMap<>();
        // The id goes out as a JSON number in a body of its own, for example {"book_id":42}.
        body.put("book_id", bookId);
        return ServiceCalls.execute(api.addToShelf(body), new com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean());
    }

    /** The user's shelf on the server. */
    public com.zennora.reader.mvp.model.RespBean.BookShelfRespBean getShelf() {
        return ServiceCalls.execute(api.getShelf(), new com.zennora.reader.mvp.model.RespBean.BookShelfRespBean());
    }

    /** The books of the user's shelf with their auto-buy state, limit from offset on. */
    public com.zennora.reader.mvp.model.RespBean.BookListRespBean getAutoBuyBooks(int offset, int limit) {
        return ServiceCalls.execute(api.getAutoBuyBooks(offset, limit), new com.zennora.reader.mvp.model.RespBean.BookListRespBean());
    }

    /** The user's counted reading time (the shelf header's). */
    public com.zennora.reader.mvp.model.RespBean.ReadDurationResp getReadDuration() {
        return ServiceCalls.execute(api.getReadDuration(), new com.zennora.reader.mvp.model.RespBean.ReadDurationResp());
    }

    /** Removes the books from the user's shelf on the server. */
    public com.zennora.reader.mvp.model.RespBean.BookShelfDeleteRespBean deleteFromShelf(java.util.List<Integer> bookIds) {
        Map<String, Object> body = new HashMap<>();
        // The list is serialized as a JSON array, so ids 12 and 34 go out as {"book_ids":[12,34]};
        // an empty list still sends an empty array.
        body.put("book_ids", bookIds);
        return ServiceCalls.execute(api.deleteFromShelf(body), new com.zennora.reader.mvp.model.RespBean.BookShelfDeleteRespBean());
    }

    /** The signed-in user's account as the server has it now. */
    public BaseRespBean<com.zennora.reader.config.User.UserAccount> getUserInfo() {
        // The account comes back as the generic bean's data; on failure that data is absent, so
        // callers must check the code before replacing any stored account with it.
        return ServiceCalls.execute(api.getUserInfo(), new BaseRespBean<com.zennora.reader.config.User.UserAccount>());
    }

    public com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean getAccountInfo() {
        return ServiceCalls.execute(api.getAccountInfo(), new com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean());
    }

    interface Api {
        @GET("v1/user/account_info")
        Call<com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean> getAccountInfo();

        @GET("v1/user/info")
        Call<BaseRespBean<com.zennora.reader.config.User.UserAccount>> getUserInfo();

        @POST("v1/bookshelf/add")
        Call<com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean> addToShelf(@Body Map<String, Object> body);

        @GET("v1/bookshelf")
        Call<com.zennora.reader.mvp.model.RespBean.BookShelfRespBean> getShelf();

        /**
         * Offset and limit page through the shelf in the same way as the message list does.
         */
        @GET("v1/user/auto_buy_books")
        Call<com.zennora.reader.mvp.model.RespBean.BookListRespBean> getAutoBuyBooks(@retrofit2.http.Query("offset") int offset,
                                                                                    @retrofit2.http.Query("limit") int limit);

        @GET("v1/user/read_duration")
        Call<com.zennora.reader.mvp.model.RespBean.ReadDurationResp> getReadDuration();

        @POST("v1/bookshelf/delete")
        Call<com.zennora.reader.mvp.model.RespBean.BookShelfDeleteRespBean> deleteFromShelf(@Body Map<String, Object> body);

        @GET("v1/user/avatars")
        Call<AvatarListRespBean> getAvatarList();

        @GET("v1/user/avatar/random")
        Call<AvatarInfoRespBean> getAvatarInfo();

        @GET("v1/user/nickname/random")
        Call<NicknameInfoRespBean> getNicknameInfo();

        @POST("v1/user/avatar_nickname/save")
        Call<SaveAvatarNicknameRespBean> saveAvatarNickname(@Body Map<String, Object> body);

        @POST("v1/user/nickname/reset")
        Call<NicknameInfoRespBean> resetNickname(@Body Map<String, Object> body);

        @POST("v1/user/nickname/update")
        Call<com.zennora.reader.mvp.model.RespBean.NickNameRespBean> updateNickName(@Body Map<String, Object> body);

        @POST("v1/user/avatar/upload")
        Call<com.zennora.reader.mvp.model.RespBean.UploadAvatarRespBean> uploadAvatar(@Body Map<String, Object> body);

        @GET("v1/message/list")
        Call<com.zennora.reader.mvp.model.RespBean.MessageRespBean> getMessages(@Query("offset") int offset,
                                                                                @Query("limit") int limit, @Query("type") int type);

        @POST("v1/user/info/report")
        Call<BaseRespBean<Object>> reportUserInfoChange(@Body Map<String, Object> body);

        @GET("v1/version")
        Call<VersionRespBean> checkVersion();

        @GET("v1/about")
        Call<AboutRespBean> getAbout();

        @POST("v1/feedback/add")
        Call<BaseRespBean<Object>> addFeedback(@Body Map<String, Object> body);

        @GET("v1/user/level")
        Call<UserLevelRespBean> getUserLevel();

        @POST("v1/user/level/coupon")
        Call<GetCouponRespBean> getLevelCoupon(@Body Map<String, Object> body);

        @POST("v1/user/level/lottery")
        Call<LotteryRespBean> drawLottery(@Body Map<String, Object> body);

        /**
         * The Java parameter is named size, but it goes out as "limit"; changing either name
         * changes what the server receives.
         */
        @GET("v1/user/level/books")
        Call<LevelRecommendBookRespBean> getLevelRecommendBooks(@Query("page") int page, @Query("limit") int size);

        @GET("v1/book/history/recommend")
        Call<BookHistoryTjRespBean> getHistoryRecommend(@Query("offset") int offset);
    }
}
