package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.AudioResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The audio book requests to the app's server: where to listen to a chapter. Calls block; callers
 * run them off the main thread.
 */
public class AudioNetService {
    private static AudioNetService instance;

    private final Api api;

    private AudioNetService() {
        api = ServiceGenerator.createService(Api.class);
    }

    public static synchronized AudioNetService getInstance() {
        if (instance == null) {
            instance = new AudioNetService();
        }
        return instance;
    }

    /**
     * The audio of the book's chapter (chapterId 0 or less: the book's first audio chapter);
     * tingId is the source the caller played before, null when none.
     */
    public AudioResp getAudio(int bookId, int chapterId, String tingId) {
        return ServiceCalls.execute(api.getAudio(bookId, chapterId, tingId), new AudioResp());
    }

    interface Api {
        @GET("v1/audio/chapter")
        Call<AudioResp> getAudio(@Query("book_id") int bookId, @Query("chapter_id") int chapterId,
                                 @Query("ting_id") String tingId);
    }
}
