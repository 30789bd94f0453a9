package com.zennora.reader.mvp.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.callback.RewardAdCallback;
import com.zennora.reader.network.service.AdService;
import com.zennora.reader.stat.StatManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * Reward video ads of the app: its reporter sends what happened to each reward video (preloaded,
 * watched to the end with the reward earned) to the statistics server.
 */
public class RewardAdManager {
    private static final AdReporter adReporter = new AdReporter();

    public static AdReporter getAdReporter() {
        return adReporter;
    }

    /**
     * Reports reward video events as custom statistics events. The ad index counts the reward
     * videos watched to the end in this run of the app.
     */
    public static class AdReporter {
        private int adIndex;

        public synchronized int getAdIndex() {
            return adIndex;
        }

        /**
         * The video was watched to the end (playedSecond seconds) and earns the prize (prizeType,
         * prizeNum) of the reward (rewardType, tag) for the book and chapter (-1 and 0 for none);
         * source and ext say where it was shown from, ext may be null.
         */
        public void reportAdCompleted(int bookId, int chapterId, WFADRespBean.DataBean.AdsBean ad, int adIndex,
                                      int rewardType, int playedSecond, int prizeType, int prizeNum, String tag,
                                      int source, JSONObject ext, VideoPageConfig config) {
            synchronized (this) {
                this.adIndex++;
            }
            JSONObject params = params(ad, adIndex, prizeType, prizeNum, source, ext, config);
            try {
                params.put("reward_type", rewardType);
                params.put("played_second", playedSecond);
                params.put("tag", tag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatManager.getInstance().onCustomEvent(null, null, null, "reward_video_completed", bookId, null,
                    System.currentTimeMillis(), params);
        }

        /** The video's content is loaded and ready to show. */
        public void reportAdPreloaded(int bookId, int chapterId, WFADRespBean.DataBean.AdsBean ad, int adIndex,
                                      int prizeType, int prizeNum, int source, JSONObject ext, VideoPageConfig config) {
            StatManager.getInstance().onCustomEvent(null, null, null, "reward_video_preloaded", bookId, null,
                    System.currentTimeMillis(), params(ad, adIndex, prizeType, prizeNum, source, ext, config));
        }

        private static JSONObject params(WFADRespBean.DataBean.AdsBean ad, int adIndex, int prizeType, int prizeNum,
                                         int source, JSONObject ext, VideoPageConfig config) {
            JSONObject params = new JSONObject();
            try {
                params.put("ad_id", ad == null ? null : ad.getAd_id());
                params.put("slot_id", ad == null ? null : ad.getSlot_id());
                params.put("ad_index", adIndex);
                params.put("prize_type", prizeType);
                params.put("prize_num", prizeNum);
                params.put("source", source);
                params.put("scenes", config == null ? -1 : config.getScenes());
                params.put("ext", ext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params;
        }
    }

    private static final RewardAdManager instance = new RewardAdManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Names the reward video being shown in its statistics; a new one per resetState. */
    private int sessionId;

    public static RewardAdManager getInstance() {
        return instance;
    }

    /** Starts a new reward video session (a new session id), before showing a video. */
    public synchronized void resetState() {
        sessionId++;
    }

    public synchronized int getSessionId() {
        return sessionId;
    }

    /**
     * Asks the server for a reward video of the slot for the book (-1 for none) and shows it over
     * the activity (RewardVideoPresenter); the callback hears each step. Without an ad the callback
     * hears onAdClosed with a null ad and code -1.
     */
    public void showRewardVideo(final Activity activity, final int bookId, final int slotId,
                                final VideoPageConfig config, final RewardAdCallback callback) {
        callback.onAdRequesting(0);
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                WFADRespBean resp = AdService.getInstance().getEncourageVideoAd(UUID.randomUUID().toString(), 1,
                        slotId, bookId, -1, 0);
                List<WFADRespBean.DataBean.AdsBean> ads = resp.getCode() == 0 && resp.hasData()
                        ? resp.getData().getAds() : null;
                final WFADRespBean.DataBean.AdsBean ad = ads == null || ads.isEmpty() ? null : ads.get(0);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(activity, slotId, ad, config, callback);
                    }
                });
            }
        });
    }

    private void show(Activity activity, int slotId, WFADRespBean.DataBean.AdsBean ad, VideoPageConfig config,
                      final RewardAdCallback callback) {
        preloaded.remove(slotId);
        final boolean[] rewarded = {false};
        RewardVideoPresenter.getInstance().showRewardVideo(activity, slotId, ad, new RewardVideoListener() {
            @Override
            public void onAdStarted(WFADRespBean.DataBean.AdsBean adBean) {
                callback.onAdShown(0, adBean, 1);
                callback.onAdShow(adBean);
            }

            @Override
            public void onAdCompleted(WFADRespBean.DataBean.AdsBean adBean, int playedSecond) {
                rewarded[0] = true;
                callback.onRewarded(adBean, 0);
            }

            @Override
            public void onAdDismissed() {
                callback.onAdClosed(null, false, -1);
            }

            @Override
            public void onAdClosed(WFADRespBean.DataBean.AdsBean adBean) {
                callback.onAdClosed(adBean, rewarded[0], 0);
            }

            @Override
            public void onAdPreloaded(WFADRespBean.DataBean.AdsBean adBean) {
            }

            @Override
            public void onAdSkipped(WFADRespBean.DataBean.AdsBean adBean, boolean completed, int playedSecond) {
            }
        }, config);
    }

    /**
     * Reports a click on the reward video of the session for the book and chapter (-1 for none),
     * with the prize it offers (prizeType, prizeNum); source and ext (may be null) say where it
     * was shown from.
     */
    public void reportClick(int bookId, int chapterId, WFADRespBean.DataBean.AdsBean ad, int sessionId, int prizeType,
                            int prizeNum, int source, JSONObject ext, VideoPageConfig config) {
        StatManager.getInstance().onCustomEvent(null, null, null, "reward_video_click", bookId, null,
                System.currentTimeMillis(), AdReporter.params(ad, sessionId, prizeType, prizeNum, source, ext, config));
    }

    /**
     * Grants the prize of an ad in the background (prizeType, e.g. 1 ad-free reading time) for the
     * book and chapter (-1 for none); ad is the ad watched (null when the user skipped it), source
     * where it was offered.
     */
    public void doReward(final int bookId, final int chapterId, final WFADRespBean.DataBean.AdsBean ad, final int prizeType,
                         final int source) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                AdService.getInstance().sendReward(bookId, chapterId, ad == null ? null : ad.getAd_id(), prizeType, source);
            }
        });
    }


    /** Reports that the session's reward video was shown; the arguments as for reportClick. */
    public void reportAdShow(int bookId, int chapterId, WFADRespBean.DataBean.AdsBean ad, int sessionId, int prizeType,
                             int prizeNum, int source, JSONObject ext, VideoPageConfig config) {
        StatManager.getInstance().onCustomEvent(null, null, null, "reward_video_show", bookId, null,
                System.currentTimeMillis(), AdReporter.params(ad, sessionId, prizeType, prizeNum, source, ext, config));
    }

    /** The reward video of each slot that preloadAd found, until it is shown. */
    private final java.util.Map<Integer, WFADRespBean.DataBean.AdsBean> preloaded =
            new java.util.concurrent.ConcurrentHashMap<>();

    /** Asks the server in the background for a reward video of the slot, to be ready later. */
    public void preloadAd(Activity activity, final int slotId, VideoPageConfig config, boolean force) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                WFADRespBean resp = AdService.getInstance().getEncourageVideoAd(UUID.randomUUID().toString(), 1,
                        slotId, -1, -1, 0);
                List<WFADRespBean.DataBean.AdsBean> ads = resp.getCode() == 0 && resp.hasData()
                        ? resp.getData().getAds() : null;
                if (ads != null && !ads.isEmpty()) {
                    preloaded.put(slotId, ads.get(0));
                }
            }
        });
    }

    /** True when preloadAd found a reward video for the slot. */
    public boolean isAdReady(Activity activity, int slotId) {
        return preloaded.containsKey(slotId);
    }

    /**
     * Reports that a reward video was watched to the end, with the prize it offered; tag names the
     * page that offered it, sourceType the kind of ad. The other arguments as for reportAdShow.
     */
    public void reportRewardShow(int bookId, int chapterId, WFADRespBean.DataBean.AdsBean ad, int sessionId,
                                 int sourceType, int prizeType, int prizeNum, String tag, int source, JSONObject ext,
                                 VideoPageConfig config) {
        JSONObject params = AdReporter.params(ad, sessionId, prizeType, prizeNum, source, ext, config);
        try {
            params.put("tag", tag);
            params.put("source_type", sourceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatManager.getInstance().onCustomEvent(null, null, null, "reward_video_completed", bookId, null,
                System.currentTimeMillis(), params);
    }
}
