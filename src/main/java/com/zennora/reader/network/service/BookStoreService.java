package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.RecommendSimilarRespBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.BookIndexPageRespBean;
import com.zennora.reader.mvp.model.RespBean.BookIndexRespBean;
import com.zennora.reader.mvp.model.RespBean.BookListDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.BookListSquareRespBean;
import com.zennora.reader.mvp.model.RespBean.DayRankChannelRespBean;
import com.zennora.reader.mvp.model.RespBean.FinishBookListRespBean;
import com.zennora.reader.mvp.model.RespBean.FreeBookListRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.RankChannelRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendEndListRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendSameAuthorRespBean;
import com.zennora.reader.mvp.model.RespBean.TopicBookListRespbean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The book-store requests to the app's server: the lists of a store block, the free and finished
 * lists, topics, ranks, book lists and recommendations. useCache true takes the answer from the
 * HTTP cache only (for a page opened offline or shown before the network answers). Calls block;
 * callers run them off the main thread.
 */
public class BookStoreService {
    private static final String ONLY_CACHED = "only-if-cached, max-stale=2147483647";

    private static BookStoreService instance;

    private final Api api;

    private BookStoreService() {
        api = ServiceGenerator.createService(Api.class);
    }

    public static synchronized BookStoreService getInstance() {
        if (instance == null) {
            instance = new BookStoreService();
        }
        return instance;
    }

    private static String cacheControl(boolean useCache) {
        return useCache ? ONLY_CACHED : null;
    }

    /** limit books of the store block tabKey from offset on. */
    public BookIndexPageRespBean getBookIndexPage(String route, String tabKey, String channelKey, int offset, int limit,
                                                  boolean useCache, String abKey) {
        return ServiceCalls.execute(api.getBookIndexPage(cacheControl(useCache), route, tabKey, channelKey, offset, limit, abKey),
                new BookIndexPageRespBean());
    }

    /**
     * limit blocks of the book store channel channelKey (null or "" for the default channel) from
     * offset on.
     */
    public BookIndexRespBean getChannelPage(String channelKey, String abKey, int offset, int limit) {
        return ServiceCalls.execute(api.getChannelPage(channelKey, abKey, offset, limit), new BookIndexRespBean());
    }

    /** limit blocks of the free page of channel (1 boys, 2 girls) from offset on. */
    public BookIndexRespBean getFreePage(int channel, int offset, int limit, boolean useCache) {
        return ServiceCalls.execute(api.getFreePage(cacheControl(useCache), channel, offset, limit), new BookIndexRespBean());
    }

    /** The channels whose books a user of userLevel may pick (the pickup page's tabs). */
    public com.zennora.reader.mvp.model.RespBean.FilterOptionsRespBean getPickupChannels(int userLevel) {
        return ServiceCalls.execute(api.getPickupChannels(userLevel), new com.zennora.reader.mvp.model.RespBean.FilterOptionsRespBean());
    }

    /** limit books of channel channelId offered at userLevel, from offset on. */
    public RecommendEndListRespBean getPickupBooks(int channelId, int userLevel, int offset, int limit) {
        return ServiceCalls.execute(api.getPickupBooks(channelId, userLevel, offset, limit), new RecommendEndListRespBean());
    }

    /** The tabs of the VIP list page. */
    public com.zennora.reader.mvp.model.RespBean.VipListTabRespBean getVipTabList() {
        return ServiceCalls.execute(api.getVipTabList(), new com.zennora.reader.mvp.model.RespBean.VipListTabRespBean());
    }

    public FinishBookListRespBean getFinishBookList(String tabKey, int offset, int limit, boolean useCache) {
        return ServiceCalls.execute(api.getFinishBookList(cacheControl(useCache), tabKey, offset, limit),
                new FinishBookListRespBean());
    }

    /** source is the route the page was opened with, or null. */
    public FreeBookListRespBean getFreeBookList(String tabKey, String source, int offset, int limit, boolean useCache) {
        return ServiceCalls.execute(api.getFreeBookList(cacheControl(useCache), tabKey, source, offset, limit),
                new FreeBookListRespBean());
    }

    /** limit topics of the topic list from offset on. */
    public com.zennora.reader.mvp.model.RespBean.TopicRespBean getTopics(int offset, int limit, boolean useCache) {
        return ServiceCalls.execute(api.getTopics(cacheControl(useCache), offset, limit),
                new com.zennora.reader.mvp.model.RespBean.TopicRespBean());
    }

    public TopicBookListRespbean getTopicBookList(int page, int tabKey, boolean useCache) {
        return ServiceCalls.execute(api.getTopicBookList(cacheControl(useCache), page, tabKey), new TopicBookListRespbean());
    }

    public BookIndexRespBean getTopicDetail(int topicId, boolean useCache) {
        return ServiceCalls.execute(api.getTopicDetail(cacheControl(useCache), topicId), new BookIndexRespBean());
    }

    /** The rank channels of the given rank page type (0 the rank page, 2 its v2). */
    public RankChannelRespBean getRankChannels(int type) {
        return ServiceCalls.execute(api.getRankChannels(type), new RankChannelRespBean());
    }

    public BaseRespBean<RankChannelRespBean.RankBean> getRankPeriods(int type) {
        return ServiceCalls.execute(api.getRankPeriods(type), new BaseRespBean<RankChannelRespBean.RankBean>());
    }

    public DayRankChannelRespBean getDayRankChannels() {
        return ServiceCalls.execute(api.getDayRankChannels(), new DayRankChannelRespBean());
    }

    /** A page (from 0) of the book-list square. */
    public BookListSquareRespBean getBookListSquare(int page, int limit, boolean useCache) {
        return ServiceCalls.execute(api.getBookListSquare(cacheControl(useCache), page, limit), new BookListSquareRespBean());
    }

    /** limit of the user's collected book lists from offset on. */
    public BookListSquareRespBean getCollectedBookLists(int offset, int limit, boolean useCache) {
        return ServiceCalls.execute(api.getCollectedBookLists(cacheControl(useCache), offset, limit), new BookListSquareRespBean());
    }

    public BookListDetailRespBean getBookListDetail(String bookListId, int page, int limit) {
        return ServiceCalls.execute(api.getBookListDetail(bookListId, page, limit), new BookListDetailRespBean());
    }

    /** collect 1 collects the book list, 0 stops collecting it. */
    public BaseRespBean<Object> collectBookList(String bookListId, int collect) {
        return ServiceCalls.execute(api.collectBookList(bookListId, collect), new BaseRespBean<Object>());
    }

    /** like 1 likes the book in the book list, 0 takes the like back. */
    public BaseRespBean<Object> likeBook(String bookListId, int bookId, int like) {
        return ServiceCalls.execute(api.likeBook(bookListId, bookId, like), new BaseRespBean<Object>());
    }

    public RecommendEndListRespBean getRecommendEndList(int bookId, int offset, int limit, boolean useCache) {
        return ServiceCalls.execute(api.getRecommendEndList(cacheControl(useCache), bookId, offset, limit),
                new RecommendEndListRespBean());
    }

    public RecommendSameAuthorRespBean getSameAuthorBooks(int bookId) {
        return ServiceCalls.execute(api.getSameAuthorBooks(bookId), new RecommendSameAuthorRespBean());
    }

    /** The operations popup the server has for the page, if any. */
    public PopOpRespBean getPopOp(String pageCode) {
        return ServiceCalls.execute(api.getPopOp(pageCode), new PopOpRespBean());
    }

    /** limit ranked books from offset on of a rank list channel (or rank type) for a period (0 the default). */
    public RecommendEndListRespBean getRankBooks(String tabKey, int channelId, int type, int periodId, int offset, int limit) {
        return ServiceCalls.execute(api.getRankBooks(tabKey, channelId, type, periodId, offset, limit), new RecommendEndListRespBean());
    }

    /** The book categories by channel, for the category page. */
    public com.zennora.reader.mvp.model.RespBean.BookCateListRespBean getCategoryChannels() {
        return ServiceCalls.execute(api.getCategoryChannels(), new com.zennora.reader.mvp.model.RespBean.BookCateListRespBean());
    }

    /**
     * The categories a category's book list offers to pick from: those under cate1Id, of the male
     * (or female) side, for the list type (and the book the list was opened from, 0 for none).
     */
    public com.zennora.reader.mvp.model.RespBean.BookCateListRespBean getSubCategories(int bookId, int type, int cate1Id,
                                                                                      boolean isMale) {
        return ServiceCalls.execute(api.getSubCategories(bookId, type, cate1Id, isMale ? 1 : 0),
                new com.zennora.reader.mvp.model.RespBean.BookCateListRespBean());
    }

    /** A page of the books matching a category book list's query (categories, sort, filters). */
    public com.zennora.reader.mvp.model.RespBean.BookListRespBean getCategoryBooks(com.zennora.reader.bean.SearchBookBean query,
                                                                                  boolean isMale, int channelId) {
        return ServiceCalls.execute(api.getCategoryBooks(query.getCate1(), query.getCate2(), query.getSort(),
                query.getWord_count(), query.getFinish(), query.getVip(), query.getOffset(), query.getLimit(),
                query.getType(), isMale ? 1 : 0, channelId), new com.zennora.reader.mvp.model.RespBean.BookListRespBean());
    }

    /** A page (offset, limit) of the books whose name or author holds query's word. */
    public com.zennora.reader.mvp.model.RespBean.BookListRespBean searchBooks(com.zennora.reader.bean.SearchBookBean query,
                                                                             boolean useCache) {
        return ServiceCalls.execute(api.searchBooks(cacheControl(useCache), query.getQ(), query.getOffset(), query.getLimit()),
                new com.zennora.reader.mvp.model.RespBean.BookListRespBean());
    }

    /** The sorts and filters of the category book lists of the male (or female) side. */
    public com.zennora.reader.mvp.model.RespBean.BookOptionRespBean getBookOptions(boolean isMale) {
        return ServiceCalls.execute(api.getBookOptions(isMale ? 1 : 0), new com.zennora.reader.mvp.model.RespBean.BookOptionRespBean());
    }

    /** A page (from 0) of the books recommended at the end of the book. */
    public com.zennora.reader.mvp.model.RespBean.RecommendBookRespBean getEndRecommendBooks(int bookId, int page) {
        return ServiceCalls.execute(api.getEndRecommendBooks(bookId, page), new com.zennora.reader.mvp.model.RespBean.RecommendBookRespBean());
    }

    /** Books similar to one that cannot be shown (taken off the shelves). */
    public RecommendSimilarRespBean getRecommendSimilar(int bookId) {
        return ServiceCalls.execute(api.getRecommendSimilar(bookId), new RecommendSimilarRespBean());
    }

    interface Api {
        @GET("v1/book/recommend_similar")
        Call<RecommendSimilarRespBean> getRecommendSimilar(@Query("book_id") int bookId);

        @GET("v1/book/end_recommend")
        Call<com.zennora.reader.mvp.model.RespBean.RecommendBookRespBean> getEndRecommendBooks(@Query("book_id") int bookId,
                                                                                              @Query("page") int page);

        @GET("v1/category/channels")
        Call<com.zennora.reader.mvp.model.RespBean.BookCateListRespBean> getCategoryChannels();

        @GET("v1/category/sub")
        Call<com.zennora.reader.mvp.model.RespBean.BookCateListRespBean> getSubCategories(@Query("book_id") int bookId,
                                                                                         @Query("type") int type,
                                                                                         @Query("cate1_id") int cate1Id,
                                                                                         @Query("male") int male);

        @GET("v1/category/books")
        Call<com.zennora.reader.mvp.model.RespBean.BookListRespBean> getCategoryBooks(@Query("cate1") int[] cate1,
                                                                                     @Query("cate2") int[] cate2,
                                                                                     @Query("sort") String[] sort,
                                                                                     @Query("word_count") int wordCount,
                                                                                     @Query("finish") int finish,
                                                                                     @Query("vip") int vip,
                                                                                     @Query("offset") int offset,
                                                                                     @Query("limit") int limit,
                                                                                     @Query("type") int type,
                                                                                     @Query("male") int male,
                                                                                     @Query("channel_id") int channelId);

        @GET("v1/search/books")
        Call<com.zennora.reader.mvp.model.RespBean.BookListRespBean> searchBooks(@Header("Cache-Control") String cacheControl,
                                                                                @Query("q") String q, @Query("offset") int offset,
                                                                                @Query("limit") int limit);

        @GET("v1/category/options")
        Call<com.zennora.reader.mvp.model.RespBean.BookOptionRespBean> getBookOptions(@Query("male") int male);

        @GET("v1/rank/books")
        Call<RecommendEndListRespBean> getRankBooks(@Query("tab_key") String tabKey, @Query("channel_id") int channelId,
                                                    @Query("type") int type, @Query("period_id") int periodId,
                                                    @Query("offset") int offset, @Query("limit") int limit);

        @GET("v1/op/pop")
        Call<PopOpRespBean> getPopOp(@Query("page_code") String pageCode);

        @GET("v1/bookstore/page")
        Call<BookIndexPageRespBean> getBookIndexPage(@Header("Cache-Control") String cacheControl, @Query("route") String route,
                                                     @Query("tab_key") String tabKey, @Query("channel_key") String channelKey,
                                                     @Query("offset") int offset, @Query("limit") int limit,
                                                     @Query("taichi_ab_key") String abKey);

        @GET("v1/bookstore/vip_tabs")
        Call<com.zennora.reader.mvp.model.RespBean.VipListTabRespBean> getVipTabList();

        @GET("v1/bookstore/channel")
        Call<BookIndexRespBean> getChannelPage(@Query("channel_key") String channelKey, @Query("taichi_ab_key") String abKey,
                                               @Query("offset") int offset, @Query("limit") int limit);

        @GET("v1/bookstore/free_page")
        Call<BookIndexRespBean> getFreePage(@Header("Cache-Control") String cacheControl, @Query("channel") int channel,
                                            @Query("offset") int offset, @Query("limit") int limit);

        @GET("v1/pickup/channels")
        Call<com.zennora.reader.mvp.model.RespBean.FilterOptionsRespBean> getPickupChannels(@Query("user_level") int userLevel);

        @GET("v1/pickup/books")
        Call<RecommendEndListRespBean> getPickupBooks(@Query("channel_id") int channelId, @Query("user_level") int userLevel,
                                                      @Query("offset") int offset, @Query("limit") int limit);

        @GET("v1/bookstore/finish")
        Call<FinishBookListRespBean> getFinishBookList(@Header("Cache-Control") String cacheControl, @Query("tab_key") String tabKey,
                                                       @Query("offset") int offset, @Query("limit") int limit);

        @GET("v1/bookstore/free")
        Call<FreeBookListRespBean> getFreeBookList(@Header("Cache-Control") String cacheControl, @Query("tab_key") String tabKey,
                                                   @Query("source") String source, @Query("offset") int offset,
                                                   @Query("limit") int limit);

        @GET("v1/topic/list")
        Call<com.zennora.reader.mvp.model.RespBean.TopicRespBean> getTopics(@Header("Cache-Control") String cacheControl,
                                                                          @Query("offset") int offset, @Query("limit") int limit);

        @GET("v1/topic/books")
        Call<TopicBookListRespbean> getTopicBookList(@Header("Cache-Control") String cacheControl, @Query("page") int page,
                                                     @Query("tab_key") int tabKey);

        @GET("v1/topic/detail")
        Call<BookIndexRespBean> getTopicDetail(@Header("Cache-Control") String cacheControl, @Query("topic_id") int topicId);

        @GET("v1/rank/channels")
        Call<RankChannelRespBean> getRankChannels(@Query("type") int type);

        @GET("v1/rank/periods")
        Call<BaseRespBean<RankChannelRespBean.RankBean>> getRankPeriods(@Query("type") int type);

        @GET("v1/rank/day_channels")
        Call<DayRankChannelRespBean> getDayRankChannels();

        @GET("v1/booklist/square")
        Call<BookListSquareRespBean> getBookListSquare(@Header("Cache-Control") String cacheControl, @Query("page") int page,
                                                       @Query("limit") int limit);

        @GET("v1/booklist/collected")
        Call<BookListSquareRespBean> getCollectedBookLists(@Header("Cache-Control") String cacheControl,
                                                           @Query("offset") int offset, @Query("limit") int limit);

        @GET("v1/booklist/detail")
        Call<BookListDetailRespBean> getBookListDetail(@Query("id") String bookListId, @Query("page") int page,
                                                       @Query("limit") int limit);

        @FormUrlEncoded
        @POST("v1/booklist/collect")
        Call<BaseRespBean<Object>> collectBookList(@Field("id") String bookListId, @Field("collect") int collect);

        @FormUrlEncoded
        @POST("v1/booklist/like")
        Call<BaseRespBean<Object>> likeBook(@Field("id") String bookListId, @Field("book_id") int bookId,
                                            @Field("like") int like);

        @GET("v1/book/recommend_end")
        Call<RecommendEndListRespBean> getRecommendEndList(@Header("Cache-Control") String cacheControl,
                                                           @Query("book_id") int bookId, @Query("offset") int offset,
                                                           @Query("limit") int limit);

        @GET("v1/book/same_author")
        Call<RecommendSameAuthorRespBean> getSameAuthorBooks(@Query("book_id") int bookId);
    }
}
