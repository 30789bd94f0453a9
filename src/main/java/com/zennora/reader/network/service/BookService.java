package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.BookDetailChapterRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterBatchBuyRespBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterListDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.CommentAddRespBean;
import com.zennora.reader.mvp.model.RespBean.CommentPageRespBean;
import com.zennora.reader.mvp.model.RespBean.ReportBookAdRespBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The book requests to the app's server: a book's detail, its chapter list and one chapter's
 * text. Calls block; callers run them off the main thread.
 */
public class BookService {
    private static BookService instance;

    private final Api api;

    private BookService() {
        api = ServiceGenerator.createService(Api.class);
    }

    public static synchronized BookService getInstance() {
        if (instance == null) {
            instance = new BookService();
        }
        return instance;
    }

    public BookDetailRespBean getBookDetail(int bookId) {
        return ServiceCalls.execute(api.getBookDetail(bookId), new BookDetailRespBean());
    }

    /** What the reader's cover page shows of the book. */
    public com.zennora.reader.mvp.model.NewReadDetailResp getReadDetail(int bookId) {
        return ServiceCalls.execute(api.getReadDetail(bookId), new com.zennora.reader.mvp.model.NewReadDetailResp());
    }

    public ChapterListDownloadRespBean getChapterList(int bookId) {
        return ServiceCalls.execute(api.getChapterList(bookId), new ChapterListDownloadRespBean());
    }

    public BookReadRespBean getChapter(int bookId, int chapterId) {
        return ServiceCalls.execute(api.getChapter(bookId, chapterId), new BookReadRespBean());
    }

    /**
     * limit comments of the book from offset on; useCache false asks that no cached copy of the
     * page be given.
     */
    public CommentPageRespBean getCommentPage(int bookId, int offset, int limit, boolean useCache) {
        return ServiceCalls.execute(api.getCommentPage(useCache ? null : "no-cache", bookId, offset, limit),
                new CommentPageRespBean());
    }

    /** Adds a comment with a rating of 1 to 5 stars to the book. */
    public CommentAddRespBean addComment(int bookId, int rating, String content) {
        return ServiceCalls.execute(api.addComment(bookId, rating, content), new CommentAddRespBean());
    }

    /** Reports the book for the reason (a report category id), with the user's own words. */
    public ReportBookAdRespBean reportBook(int bookId, String reportId, String content) {
        return ServiceCalls.execute(api.reportBook(bookId, reportId, content), new ReportBookAdRespBean());
    }

    /** Buys the whole book with the user's voucher ("" for none). */
    public BuyWholeBookRespBean buyWholeBook(int bookId, String voucherId) {
        return ServiceCalls.execute(api.buyWholeBook(bookId, voucherId), new BuyWholeBookRespBean());
    }

    /**
     * Buys count chapters of the book from chapterId on for points (the price the user was
     * shown; hasDiscount 1 when batch discounts are configured), with the voucher ("" for none).
     * The other values say where the purchase was made, for the server's statistics.
     */
    public ChapterBatchBuyRespBean batchBuyChapters(int bookId, int chapterId, int count, int points, int hasDiscount,
                                                    String extSourceId, String pageCode, String posCode,
                                                    String fromItemCode, String voucherId) {
        return ServiceCalls.execute(api.batchBuyChapters(bookId, chapterId, count, points, hasDiscount,
                extSourceId == null ? "" : extSourceId, pageCode == null ? "" : pageCode,
                posCode == null ? "" : posCode, fromItemCode == null ? "" : fromItemCode,
                voucherId == null ? "" : voucherId), new ChapterBatchBuyRespBean());
    }

    /**
     * Buys the chosen chapters of the book (ids in any order) with the user's points; chapters
     * free or already bought are not charged again.
     */
    public com.zennora.reader.mvp.model.RespBean.BuyBookRespBean buyChapters(int bookId, java.util.List<Integer> chapterIds) {
        StringBuilder ids = new StringBuilder();
        for (Integer id : chapterIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        return ServiceCalls.execute(api.buyChapters(bookId, ids.toString()),
                new com.zennora.reader.mvp.model.RespBean.BuyBookRespBean());
    }

    /** Turns auto-buy of the book's next chapters on (1) or off (0). */
    public BaseRespBean<Object> setAutoBuy(int bookId, int autoBuy) {
        return ServiceCalls.execute(api.setAutoBuy(bookId, autoBuy), new BaseRespBean<Object>());
    }

    /**
     * limit reviews of the book from offset on, for the review page; a failure comes back as an
     * empty answer with the HTTP status (or -3 when the server could not be reached) as its code.
     */
    public com.zennora.reader.mvp.model.RespBean.NewCommentListRespBean getReviewList(int bookId, int offset, int limit) {
        com.zennora.reader.mvp.model.RespBean.NewCommentListRespBean failure =
                new com.zennora.reader.mvp.model.RespBean.NewCommentListRespBean();
        try {
            retrofit2.Response<com.zennora.reader.mvp.model.RespBean.NewCommentListRespBean> response =
                    api.getReviewList(bookId, offset, limit).execute();
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            }
            failure.setCode(response.code());
            failure.setMessage(response.message());
        } catch (java.io.IOException e) {
            failure.setCode(-3);
            failure.setMessage(String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            failure.setCode(-1);
            failure.setMessage(String.valueOf(e.getMessage()));
        }
        return failure;
    }

    /** The prices of buying the book's chapters from chapterId on, in the batch options offered. */
    public ChapterSubscribeFaceValueRespBean getSubscribeFaceValue(int bookId, int chapterId) {
        return ServiceCalls.execute(api.getSubscribeFaceValue(bookId, chapterId), new ChapterSubscribeFaceValueRespBean());
    }

    /** The first chapters of the book shown in full on its detail page, and the chapter after them. */
    public BookDetailChapterRespBean getDetailChapters(int bookId) {
        return ServiceCalls.execute(api.getDetailChapters(bookId), new BookDetailChapterRespBean());
    }

    interface Api {
        @GET("v1/book/detail_chapters")
        Call<BookDetailChapterRespBean> getDetailChapters(@Query("book_id") int bookId);

        @GET("v1/chapter/subscribe_face_value")
        Call<ChapterSubscribeFaceValueRespBean> getSubscribeFaceValue(@Query("book_id") int bookId,
                                                                      @Query("chapter_id") int chapterId);

        @GET("v1/book/reviews")
        Call<com.zennora.reader.mvp.model.RespBean.NewCommentListRespBean> getReviewList(@Query("book_id") int bookId,
                                                                                        @Query("offset") int offset,
                                                                                        @Query("limit") int limit);

        @FormUrlEncoded
        @POST("v1/book/buy")
        Call<BuyWholeBookRespBean> buyWholeBook(@Field("book_id") int bookId, @Field("user_voucher_id") String voucherId);

        @GET("v1/book/comments")
        Call<CommentPageRespBean> getCommentPage(@Header("Cache-Control") String cacheControl,
                                                 @Query("book_id") int bookId, @Query("offset") int offset,
                                                 @Query("limit") int limit);

        @FormUrlEncoded
        @POST("v1/book/comment/add")
        Call<CommentAddRespBean> addComment(@Field("book_id") int bookId, @Field("rating") int rating,
                                            @Field("content") String content);

        @FormUrlEncoded
        @POST("v1/book/report")
        Call<ReportBookAdRespBean> reportBook(@Field("book_id") int bookId, @Field("report_id") String reportId,
                                              @Field("report_content") String content);

        @GET("v1/book/detail")
        Call<BookDetailRespBean> getBookDetail(@Query("book_id") int bookId);

        @GET("v1/book/read_detail")
        Call<com.zennora.reader.mvp.model.NewReadDetailResp> getReadDetail(@Query("book_id") int bookId);

        @GET("v1/book/chapters")
        Call<ChapterListDownloadRespBean> getChapterList(@Query("book_id") int bookId);

        @GET("v1/book/chapter")
        Call<BookReadRespBean> getChapter(@Query("book_id") int bookId, @Query("chapter_id") int chapterId);

        @FormUrlEncoded
        @POST("v1/chapter/batch_buy")
        Call<ChapterBatchBuyRespBean> batchBuyChapters(@Field("book_id") int bookId, @Field("chapter_id") int chapterId,
                                                       @Field("count") int count, @Field("point") int points,
                                                       @Field("has_discount") int hasDiscount,
                                                       @Field("ext_source_id") String extSourceId,
                                                       @Field("page_code") String pageCode, @Field("pos_code") String posCode,
                                                       @Field("from_item_code") String fromItemCode,
                                                       @Field("user_voucher_id") String voucherId);

        @FormUrlEncoded
        @POST("v1/chapter/buy")
        Call<com.zennora.reader.mvp.model.RespBean.BuyBookRespBean> buyChapters(@Field("book_id") int bookId,
                                                                               @Field("chapter_ids") String chapterIds);

        @FormUrlEncoded
        @POST("v1/book/auto_buy")
        Call<BaseRespBean<Object>> setAutoBuy(@Field("book_id") int bookId, @Field("auto_buy") int autoBuy);
    }
}
