/*
 * Keeps a per-slot cache of bookshelf native ads from two sources: server ads in adsBySlot, which
 * are stored only after their image is downloaded to the ad cache directory, and SDK ads in
 * adxAdsBySlot, wrapped in AdxAdWrapper. Callers read a slot's head ad through getBookShelfModel
 * or peekAd, and after it has been used they call preloadAds, which drops that head, purges
 * expired entries and starts fillAds when the slot's queue is empty. fillAds either asks LianWxAd
 * for one ad or fetches the server response on AdThreadPool and hands its ads to cacheAds and
 * downloadAdImages. Each successful path stamps lastFillTime and posts a BookShelfAdEvent,
 * failures reset lastFillTime to 0, and requestingCount keeps fills from overlapping.
 * reportAndClearAds sends a stats event describing the server cache and then empties both caches.
 */
package com.zennora.reader.mvp.presenter;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bumptech.glide.Glide;
import com.zennora.reader.ad.bases.listener.NativeAdListener;
import com.zennora.reader.ad.bases.openbase.AdSlot;
import com.zennora.reader.ad.core.base.BaseNativeAds;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.ad.shell.LianWxAd;
import com.zennora.reader.ad.AdPlayUtil;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.AppDataManager;
import com.zennora.reader.config.User;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.engine.ad.AdxAdWrapper;
import com.zennora.reader.engine.ad.AdThreadPool;
import com.zennora.reader.event.BookShelfAdEvent;
import com.zennora.reader.json.AccountJsonConverter;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.network.service.AdService;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.AdReportUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.FileUtils;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookShelfAdManager extends BaseAdManager {
    private static final String TAG = "w";
    private static BookShelfAdManager instance;
    /**
     * Time in milliseconds of the last ad stored in either cache. A value of 0 means no fill is
     * recorded, and isCacheExpired never reports expiry in that state.
     */
    private Long lastFillTime = 0l;
    /**
     * 请求书架广告时使用的类型
     */
    private int bookShelfType = 1;
    /**
     * A single model shared by every getBookShelfModel call, so each call overwrites the ad set by
     * the previous one.
     */
    private BookShelfModel bookShelfModel;

    /**
     * Number of fills in flight. fillAds increments it before it branches, and either the SDK
     * callback or the end of the server runnable decrements it.
     */
    private AtomicInteger requestingCount = new AtomicInteger(0);
    private AtomicInteger pendingRunnableCount = new AtomicInteger(0);

    /**
     * Server ads per slot id, kept as a queue: index 0 is the ad shown next, and new ads are
     * appended at the end.
     */
    private final SparseArray<List<WFADRespBean.DataBean.AdsBean>> adsBySlot = new SparseArray<>();
    /**
     * SDK ads per slot id, in the same head-first order as adsBySlot.
     */
    private final SparseArray<List<AdxAdWrapper>> adxAdsBySlot = new SparseArray<>();

    /**
     * Screen width read once when the singleton is built, and used as the base width for every
     * size in getImageSize.
     */
    private int screenWidth = DensityUtil.getScreenWidth(WKRApplication.get());

    private BookShelfAdManager() {
    }

    /**
     * Lazily creates the single instance under the class lock the first time it is needed.
     */
    public static BookShelfAdManager getInstance() {
        if (null == instance) {
            synchronized (BookShelfAdManager.class) {
                if (null == instance) {
                    instance = new BookShelfAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取书架广告数据
     */
    public BookShelfModel getBookShelfModel(boolean isAdx, int slotId) {
        // A negative slot id yields no model at all, rather than a model holding a null ad.
        if (slotId < 0) {
            return null;
        }
        // Only the timestamp is cleared here and cached ads stay in place. For example, a fill 31
        // minutes ago gives a gap of 1,860,000 ms, which is over the limit, so lastFillTime
        // becomes 0.
        if (isCacheExpired()) {
            resetLastFillTime();
        }

        if (null == bookShelfModel) {
            bookShelfModel = new BookShelfModel();
        }
        // Reads without removing, so repeated calls return the same head ad until preloadAds drops
        // it. The model's ad is null when the slot's queue is empty.
        WFADRespBean.DataBean.AdsBean ad = peekAd(isAdx, slotId);
        bookShelfModel.setAdsBean(ad);
        return bookShelfModel;
    }

    /**
     * Counts only the server cache; SDK ads in adxAdsBySlot are never included.
     */
    public int getCachedCount(int slotId) {
        if (adsBySlot.size() <= 0) {
            return 0;
        } else {
            List<WFADRespBean.DataBean.AdsBean> ads = adsBySlot.get(slotId);
            if (null != ads) {
                return ads.size();
            } else {
                return 0;
            }
        }
    }

    /**
     * 当前广告已从缓存取出 填充新数据
     */
    public void preloadAds(Activity activity, boolean isAdx, int slotId) {
        // A new id is made on every call and is passed to the server request if a fill starts.
        final String requestId = UUID.randomUUID().toString();

        // The head is dropped before the emptiness check, so a slot that held exactly one ad
        // becomes empty here and triggers a refill.
        pollAd(isAdx, slotId);

        // Purges expired entries in every slot of the chosen source, not only slotId.
        removeExpiredAds(isAdx, true);

        if (isCacheEmpty(isAdx, slotId)) {
            fillAds(activity, isAdx, bookShelfType, requestId, slotId);
        } else {
            LogUtil.info("已经有缓存了。。。");
        }
    }

    public boolean isCacheExpired() {
        long nowTime = System.currentTimeMillis();
        // The limit is 30 × 60 × 1000 = 1,800,000 ms. For example, a fill at 1,000,000 checked at
        // 2,800,001 gives a gap of 1,800,001 and counts as expired.
        return lastFillTime != 0 && nowTime - lastFillTime > 30 * 60 * 1000;
    }

    /**
     * Returns the slot's head ad without removing it. An SDK ad is converted into a new AdsBean on
     * every call, so two peeks at the same SDK ad give two distinct beans.
     */
    public WFADRespBean.DataBean.AdsBean peekAd(boolean isAdx, int slotId) {
        WFADRespBean.DataBean.AdsBean ad = null;
        if (isAdx) {
            synchronized (adxAdsBySlot) {
                if (adxAdsBySlot.get(slotId) != null && adxAdsBySlot.get(slotId).size() > 0) {
                    ad = convertToAdsBean(adxAdsBySlot.get(slotId).get(0));
                }
            }
        } else {
            synchronized (adsBySlot) {
                if (adsBySlot.get(slotId) != null && adsBySlot.get(slotId).size() > 0) {
                    ad = adsBySlot.get(slotId).get(0);
                }
            }
        }
        return ad;
    }

    /**
     * Removes the slot's head entry, if one exists, while holding the lock of the chosen cache.
     */
    public WFADRespBean.DataBean.AdsBean pollAd(boolean isAdx, int slotId) {
        WFADRespBean.DataBean.AdsBean ad = null;
        if (isAdx) {
            synchronized (adxAdsBySlot) {
                if (adxAdsBySlot.get(slotId) != null && adxAdsBySlot.get(slotId).size() > 0) {
                    adxAdsBySlot.get(slotId).remove(0);
                }
            }
        } else {
            synchronized (adsBySlot) {
                if (adsBySlot.get(slotId) != null && adsBySlot.get(slotId).size() > 0) {
                    adsBySlot.get(slotId).remove(0);
                }
            }
        }
        return ad;
    }

    /**
     * Copies the SDK ad's sid, qid, source and render type, plus the wrapper itself and its local
     * image paths, into a server-style bean so the bookshelf can handle both sources the same way.
     * A null wrapper or native ad gives null.
     */
    public WFADRespBean.DataBean.AdsBean convertToAdsBean(AdxAdWrapper ad) {
        if (ad == null || ad.getNativeAd() == null) {
            return null;
        }
        WFADRespBean.DataBean.AdsBean adsBean = new WFADRespBean.DataBean.AdsBean();
        adsBean.setSid(ad.getNativeAd().getSid());
        adsBean.setQid(ad.getNativeAd().getQid());
        adsBean.setSource(ad.getNativeAd().getSource());
        // The value 3 is set on every bean converted from an SDK ad.
        adsBean.setAdFromType(3);
        adsBean.setRender_type(ad.getNativeAd().renderType());
        adsBean.setAdModel(ad);
        List<String> list = ad.getLocalPaths();
        adsBean.getLocal_path().addAll(list);
        // App info is parsed only for a WXAdvNativeAd with dsp id 1 whose JSON contains
        // "app_name"; every other ad leaves it unset.
        if (ad.getNativeAd() instanceof WXAdvNativeAd && ad.getNativeAd().getDspId() == 1) {
            JSONObject jsonObject = ((WXAdvNativeAd) ad.getNativeAd()).getAPPInfo();
            if (jsonObject.has("app_name")) {
                adsBean.setAd_app_info(new AccountJsonConverter().fromJson(jsonObject.toString(), WFADRespBean.DataBean.AdsBean.AdAppInfoBean.class));
            }
        }
        return adsBean;
    }

    /**
     * 广告缓存是否为空
     */
    private boolean isCacheEmpty(boolean isAdx, int slotId) {
        if (isAdx) {
            if (adxAdsBySlot.size() <= 0) return true;
            removeExpiredAds(isAdx, true);
            List<AdxAdWrapper> ads = adxAdsBySlot.get(slotId);
            if (ads == null || ads.size() < 1) {
                return true;
            }
        } else {
            if (adsBySlot.size() <= 0) return true;
            removeExpiredAds(isAdx, true);
            List<WFADRespBean.DataBean.AdsBean> ads = adsBySlot.get(slotId);
            if (ads == null || ads.size() < 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds both the instance lock and the adsBySlot lock. A new list is created for a slot seen
     * for the first time and is put back into the map afterwards.
     */
    private synchronized void addAdToCache(int slotId, WFADRespBean.DataBean.AdsBean dataBean) {
        synchronized (adsBySlot) {
            List<WFADRespBean.DataBean.AdsBean> ads = adsBySlot.get(slotId);
            if (null == ads) {
                ads = new ArrayList<>();
            }
            // Duplicates are found by equals. A duplicate keeps its original createTime and is not
            // added again, but lastFillTime is still refreshed below.
            if (!ads.contains(dataBean)) {
                dataBean.setCreateTime(System.currentTimeMillis());
                ads.add(dataBean);
            }
            lastFillTime = System.currentTimeMillis();
            adsBySlot.put(slotId, ads);
        }
    }

    private void resetLastFillTime() {
        lastFillTime = 0l;
    }

    @WorkerThread
    private void downloadAdImages(WFADRespBean.DataBean.AdsBean dataBean, int slotId, int traceAdPos, int pageNum) {
        if (dataBean == null) {
            return;
        }
        long startDownloadTime = System.currentTimeMillis();
        // The request is reported before any check, so every attempt is counted even if it then
        // fails.
        AdReportUtil.reportCacheRequest(dataBean, 0, "wkr27010226");

        if (!AppDataManager.isWorkDirAvailable()) {
            AdReportUtil.reportCacheDownloadResult(traceAdPos, 0, dataBean,
                    startDownloadTime, 1, "工作目录创建失败", "wkr27010229");

            // lastFillTime is cleared only when the slot has no server ad cached; a slot that
            // still holds ads keeps its timestamp.
            if (getCachedCount(slotId) < 1) {
                lastFillTime = 0l;
            }
            return;
        }
        try {
            String cacheDir = AppDataManager.getAdCacheDir();
            File cacheDirFile = new File(cacheDir);
            // A directory that cannot be created ends the attempt with code 7, and lastFillTime is
            // left as it is.
            if (!cacheDirFile.exists()) {
                boolean isCreated = cacheDirFile.mkdirs();
                if (!isCreated) {
                    AdReportUtil.reportCacheDownloadResult(traceAdPos, 0, dataBean,
                            startDownloadTime, 7, "无法创建保存目录", "wkr27010229");
                    return;
                }
            }
            List<String> imageUrls = getImageUrls(dataBean);
            if (imageUrls == null || imageUrls.isEmpty()) {
                AdReportUtil.reportCacheDownloadResult(traceAdPos, 0, dataBean,
                        startDownloadTime, 2, "图片地址不可用", "wkr27010229");
                return;
            }
            // getImageSize returns 0 × 0 for unknown cases, and that is rejected here with code 3
            // before any download starts.
            Point imageSize = getImageSize(dataBean);
            if (imageSize.x <= 0 || imageSize.y <= 0) {
                AdReportUtil.reportCacheDownloadResult(traceAdPos, 0, dataBean,
                        startDownloadTime, 3, "未知的图片大小", "wkr27010229");
                return;
            }
            boolean hasLocalImage = false;
            // Tries every URL, though getImageUrls gives at most one. A failure on one URL is
            // reported with code 4, and the loop then moves on.
            for (String url : imageUrls) {
                try {
                    // get() blocks until Glide finishes the download at the target size, which is
                    // why this must run off the main thread.
                    File tempFile = Glide.with(WKRApplication.get())
                            .load(url).downloadOnly(imageSize.x, imageSize.y).get();
                    if (tempFile == null || !tempFile.exists() || tempFile.length() <= 0) {
                        continue;
                    }
                    // A random UUID file name keeps copies of the same image, or of different ads,
                    // from overwriting each other in the shared cache directory.
                    String fileName = UUID.randomUUID().toString();
                    File cacheFile = new File(cacheDir + File.separator + fileName);
                    boolean isSuccess = FileUtils.copyFile(tempFile, cacheFile);
                    if (isSuccess) {
                        hasLocalImage = true;
                        dataBean.getLocal_path().add(cacheFile.getAbsolutePath());
                    }
                } catch (Throwable e) {
                    AdReportUtil.reportCacheDownloadResult(traceAdPos, 0, dataBean,
                            startDownloadTime, 4, "{\"imageUrl\":\"" + url + "\",\"exception\":\"" + e.toString() + "\"}", "wkr27010229");
                    e.printStackTrace();
                }
            }
            // The bean is marked up with show state, network type, autoplay and page number before
            // it is cached, so that readers of the cache see a complete ad. The event is posted
            // last, after the ad is queued.
            if (hasLocalImage) {
                dataBean.reportShow();
                dataBean.setWIfi(NetworkUtil.isWifi(WKRApplication.get()));
                dataBean.setAutoPlay(AdPlayUtil.isAutoPlay(dataBean, 2));
                dataBean.setChapterid(pageNum);
                addAdToCache(slotId, dataBean);
                AdReportUtil.reportCacheDownloadResult(traceAdPos, 0, dataBean,
                        startDownloadTime, 0, "加载成功", "wkr27010229");
                postEvent(new BookShelfAdEvent());
            }
        } catch (Throwable e) {
            AdReportUtil.reportCacheDownloadResult(traceAdPos, 0, dataBean,
                    startDownloadTime, 4, e.toString(), "wkr27010229");
            e.printStackTrace();
            lastFillTime = 0l;
        }
    }

    /**
     * The list holds at most one URL: the first one chosen by getFirstImageUrl. It is empty if
     * none is found.
     */
    private List<String> getImageUrls(WFADRespBean.DataBean.AdsBean dataBean) {
        if (dataBean == null) {
            return null;
        }
        List<String> imageUrls = new ArrayList<>();
        String imageUrl = getFirstImageUrl(dataBean);
        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrls.add(imageUrl);
        }
        return imageUrls;
    }

    /**
     * Returns the video cover only for video ads. A null or blank cover gives null, so the caller
     * falls back to other images.
     */
    private String getVideoCoverUrl(WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean == null || !adsBean.isVideoAdBean()) {
            return null;
        }
        String coverUrl = adsBean.getMaterial()
                .getVideo_info().getVideo_cover_url();
        if (coverUrl == null) {
            return null;
        }
        if (coverUrl != null && StringUtil.isBlank(coverUrl)) {
            return null;
        }
        return coverUrl;
    }
    //获取图片第一个url
    private String getFirstImageUrl(WFADRespBean.DataBean.AdsBean adsBean) {
        // Picks a URL in this order: video cover, then book cover, then the first material image.
        // For example, a book ad with no video gets its book cover, even if it also has material
        // images.
        if (adsBean == null) {
            return null;
        }
        String videoCoverUrl = getVideoCoverUrl(adsBean);
        if(!TextUtils.isEmpty(videoCoverUrl)){
            return videoCoverUrl;
        }
        String coverUrl = null;

        WFADRespBean.DataBean.AdBook bookInfo = adsBean.getBook_info();
        if (bookInfo != null) { // 书籍类广告
            coverUrl = bookInfo.getCover();
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            return coverUrl;
        }

        WFADRespBean.DataBean.AdsBean.MaterialBean material = adsBean.getMaterial();
        if (material == null) {
            return null;
        }

        List<String> imageUrls = material.getImage_urls();
        if (imageUrls == null || imageUrls.isEmpty()) {
            return null;
        }
        return imageUrls.get(0);
    }

    /**
     * Size depends on the bean's own slot_id, not on the slotId used for caching. With a 1080 px
     * screen: slot 1 gives 1080×168, slot 6 gives 63×84 dp for a book ad and 1080×540 otherwise,
     * and any other slot gives 1080×1620 for render type 1.
     */
    private Point getImageSize(WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean == null) {
            return new Point();
        }
        int width = 0;
        int height = 0;

        int slotId = adsBean.getSlot_id();
        switch (slotId) {
            case 1:
                width = screenWidth;
                height = (int) (width * 5d / 32d);
                break;
            case 6:
                if (adsBean.getBook_info() != null) {
                    width = DensityUtil.dp2px(63.0f);
                    height = DensityUtil.dp2px(84.0f);
                } else {
                    width = screenWidth;
                    height = width / 2;
                }
                break;
            default:
                if (adsBean.getRender_type() == 1) {
                    width = screenWidth;
                    height = (int) (width * 3d / 2d);
                } else if (ReaderPrefs.getFixedOneSecond() != 1 && !adsBean.isVideoAdBean()) {
                    width = screenWidth;
                    height = width / 2;
                } else {
                    width = screenWidth;
                    height = (int) (width * 9d / 16d);
                }
                break;
        }
        return new Point(width, height);
    }

    /**
     * Checks every slot of one source: SDK wrappers by isValid and server beans by isEffective. It
     * returns whether any expired ad was found, even when deleteExpired is false. The iterator's
     * remove is used so entries can be deleted during the loop, and an exception stops the scan
     * but returns the result found so far.
     */
    private boolean removeExpiredAds(boolean isAdx, boolean deleteExpired) {
        if (isAdx) {
            synchronized (adxAdsBySlot) {

                boolean hasExpiredAd = false;
                try {
                    LogUtil.i(TAG, "------------- 检查过期 ----------------");
                    for (int i = 0; i < adxAdsBySlot.size(); i++) {
                        List<AdxAdWrapper> ads = adxAdsBySlot.valueAt(i);
                        if (ads == null || ads.isEmpty()) {
                            continue;
                        }
                        for (Iterator<AdxAdWrapper> iter = ads.iterator(); iter.hasNext(); ) {
                            AdxAdWrapper ad = iter.next();
                            if (ad == null) {
                                continue;
                            }
                            if (ad.isValid()) {
                                continue;
                            }
                            hasExpiredAd = true;
                            if (deleteExpired) {
                                iter.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return hasExpiredAd;
            }
        } else {
            synchronized (adsBySlot) {

                boolean hasExpiredAd = false;
                try {
                    LogUtil.i(TAG, "------------- 检查过期 ----------------");
                    for (int i = 0; i < adsBySlot.size(); i++) {
                        List<WFADRespBean.DataBean.AdsBean> ads = adsBySlot.valueAt(i);
                        if (ads == null || ads.isEmpty()) {
                            continue;
                        }
                        for (Iterator<WFADRespBean.DataBean.AdsBean> iter = ads.iterator(); iter.hasNext(); ) {
                            WFADRespBean.DataBean.AdsBean ad = iter.next();
                            if (ad == null) {
                                continue;
                            }
                            boolean isEffective = ad.isEffective();
                            if (isEffective) {
                                continue;
                            }
                            LogUtil.i(TAG, "------------- ad = " + ad.getId() + "  已经过期!");
                            hasExpiredAd = true;
                            if (deleteExpired) {
                                iter.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return hasExpiredAd;
            }
        }
    }

    /**
     * Downloads block, so a call on the main thread is moved to AdThreadPool. A call already on a
     * worker, such as from fillAds' runnable, runs inline. Trace position and page number are
     * passed as -1.
     */
    private void dispatchCacheAds(final List<WFADRespBean.DataBean.AdsBean> ads, final int slotId) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AdThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    cacheAds(ads, slotId, -1, -1);
                }
            });
        } else {
            cacheAds(ads, slotId, -1, -1);
        }
    }

    @WorkerThread
    private void cacheAds(@NonNull List<WFADRespBean.DataBean.AdsBean> ads, int slotId, int traceAdPos, int pageNum) {
        for (WFADRespBean.DataBean.AdsBean ad : ads) {
            downloadAdImages(ad, slotId, traceAdPos, pageNum);
        }
    }

    /**
     * 填充广告数据
     */
    private void fillAds(Activity activity, boolean isAdx, final int type, final String requestId, final int slotId) {
        // A fill in flight or a pending runnable makes this call return without requesting; it is
        // not queued for later.
        if (requestingCount.get() >= 1 || pendingRunnableCount.get() >= 1) {
            LogUtil.i(TAG, "mAdxRequestCount = " + requestingCount.get() + " mAdxCachedRunnableCount = " + pendingRunnableCount.get());
            return;
        }
        LogUtil.i(TAG, " --------------- 填充新数据 --------------");

        // Incremented before either branch starts. Each branch must decrement exactly once, and a
        // missing decrement would block every later fill.
        requestingCount.incrementAndGet();
        if (isAdx) {

            // Extra data sent with the SDK request carries the user's gender selection; a
            // signed-out user is sent an empty user id.
            final HashMap<String, String> extra = new HashMap<String, String>();
            extra.put("gender", String.valueOf(WKRApplication.get().getSexSelectStatus()));
            User.UserAccount userAccount = User.get().getAccount();
            LianWxAd.loadAdvNativeAd(new AdSlot.Builder().
                    setSlotId(String.valueOf(slotId)).
                    setUserID(userAccount != null ? userAccount.id : "")
                    .setMediaExtra(extra)
                    .setAbTypeStatus(ReaderPrefs.getSceneKeyFirstValue("key_ad_screen_6"))
                    .setDedupKey(ClickUtils.getDedupKey())
                    .setAdCount(1).build(), activity, new NativeAdListener<List<WXAdvNativeAd>>() {
                @Override
                public void onAdLoadSuccess(List<WXAdvNativeAd> wxAdvNativeAds) {
                    // Decremented first, so the gate reopens even when the result list is empty.
                    requestingCount.decrementAndGet();
                    if (wxAdvNativeAds != null && !wxAdvNativeAds.isEmpty()) {
                        LogUtil.debug(TAG, "onAdLoadSuccess :size = " + wxAdvNativeAds.get(0).getSid());
                        // Only the first returned ad is wrapped, which matches the count of one in
                        // the request.
                        BaseNativeAds baseNativeAds = wxAdvNativeAds.get(0);
                        AdxAdWrapper adxAdWrapper = new AdxAdWrapper();
                        adxAdWrapper.setCreateTime(System.currentTimeMillis());
                        adxAdWrapper.setNativeAd(wxAdvNativeAds.get(0));
                        adxAdWrapper.setSid(baseNativeAds.getSid());
                        adxAdWrapper.setQid(baseNativeAds.getQid());
                        adxAdWrapper.setSlotId(slotId);
                        // A list is created the first time the slot receives an SDK ad.
                        if(adxAdsBySlot.get(slotId)==null){
                            adxAdsBySlot.put(slotId, new ArrayList<AdxAdWrapper>());
                        }
                        adxAdsBySlot.get(slotId).add(adxAdWrapper);

                        // The timestamp is stamped only after an ad has been queued, and the event
                        // then tells listeners that new data is available.
                        lastFillTime = System.currentTimeMillis();
                        postEvent(new BookShelfAdEvent());
                    } else {
                        LogUtil.debug(TAG, "onAdLoadSuccess : wxAdvNativeAds = " + null);
                    }
                }

                @Override
                public void onAdLoadFailed(int i, String s) {
                    LogUtil.debug(TAG, "onAdLoadFailed : code = " + i + " msg = " + s);
                    // A failed SDK load clears lastFillTime whatever the cache holds.
                    lastFillTime = 0l;
                    requestingCount.decrementAndGet();
                }
            }).loadAds();
        } else {
            AdThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final BaseRespBean respBean = AdService.getInstance().getBookShelfAD(requestId, type, slotId);
                    // A success code with no ads is rewritten to 54 with a message, so an empty
                    // response takes the failure branch below. For example, code 0 with an empty
                    // ads list becomes code 54.
                    if (respBean.getCode() == 0) {
                        if (!respBean.hasData()
                                || ((WFADRespBean.DataBean) respBean.getData()).getAds() == null
                                || ((WFADRespBean.DataBean) respBean.getData()).getAds().size() <= 0) {
                            respBean.setCode(54);
                            respBean.setMessage("请求响应数据是空");
                        }
                    }
                    LogUtil.i(TAG, "respBean.getCode = " + respBean.getCode());
                    if (respBean.getCode() == 0) {
                        if (respBean.hasData()) {
                            // This already runs on a pool thread, so dispatchCacheAds downloads
                            // inline here. lastFillTime is set later, per ad, in addAdToCache.
                            dispatchCacheAds(((WFADRespBean.DataBean) respBean.getData()).getAds(), slotId);
                        }
                    } else {
                        // After a failure lastFillTime is cleared only when the slot has no server
                        // ad cached.
                        if (getCachedCount(slotId) < 1) {
                            lastFillTime = 0l;
                        }
                    }
                    // Reached after both the success and the failure branch, so the gate reopens
                    // once the download work finishes.
                    requestingCount.decrementAndGet();
                }
            });
        }
    }

    /**
     * 上报缓存中的广告数据并清空缓存
     */
    public synchronized void reportAndClearAds() {
        if (adsBySlot != null && adsBySlot.size() > 0) {
            try {
                JSONObject ads = new JSONObject();
                JSONArray adlist = new JSONArray();
                for (int i = 0; i < adsBySlot.size(); i++) {
                    int key = adsBySlot.keyAt(i);
                    List<WFADRespBean.DataBean.AdsBean> list = adsBySlot.get(key);
                    JSONObject ad = new JSONObject();
                    ad.put("count", list == null ? 0 : list.size());
                    ad.put("slotId", key);
                    JSONArray adSourceDetail = new JSONArray();
                    if (list != null) {
                        for (WFADRespBean.DataBean.AdsBean bean : list) {
                            JSONObject adBean = new JSONObject();
                            adBean.put("adId", bean.getAd_id());
                            adBean.put("adType", bean.isVideoAdBean() ? 1 : 0);
                            adBean.put("source", bean.getSource());
                            adBean.put("sid", bean.getSid());
                            adBean.put("qid", bean.getQid());
                            // The uniqid field is filled with the same qid value as the qid field.
                            adBean.put("uniqid", bean.getQid());
                            adBean.put("effective", bean.isEffective() ? 1 : 0);
                            adBean.put("creative_type", bean.getCreative_type());
                            adBean.put("render_type", bean.getRender_type());
                            adSourceDetail.put(adBean);
                        }
                    }
                    ad.put("adSourceDetail", adSourceDetail);
                    adlist.put(ad);
                }
                ads.put("adlist", adlist);

                StatManager.getInstance().onCustomEvent(null, null, null,
                        "wkr27010289", -1, null, System.currentTimeMillis(), ads);
            } catch (Exception e) {
                e.printStackTrace();
            }
            adsBySlot.clear();
        }
        // SDK ads are cleared without being reported.
        if (adxAdsBySlot != null && adxAdsBySlot.size() > 0) {
            adxAdsBySlot.clear();
        }
    }
}
