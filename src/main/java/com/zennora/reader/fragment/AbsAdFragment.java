/*
 * Routes a click on the fragment's current ad to a deep link, an attached landing page, a redirect
 * or a download, and reports each outcome through AdReportUtil and the ad's own report methods.
 * onAdViewClick records the click geometry and then picks openDeepLink, openAttachedPage or
 * handleRedirectOrDownload. Download paths meet in handleAdClick, which may first show a confirm
 * dialog. Guangdiantong downloads are requested asynchronously, and the reply comes back to
 * handleGDTDownloadResp as an EventBus event tagged "readbook_activity". A launched external deep
 * link starts a timer on the shared main handler and listens for the app returning to the
 * foreground; whichever happens first decides between reporting success and falling back to
 * redirect or download.
 */
package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.VideoAdLoadWebActivity;
import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.ad.AdPlayUtil;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.callback.AdPageCallback;
import com.zennora.reader.dialog.ConfirmDialog;
import com.zennora.reader.engine.ad.AdInfoBean;
import com.zennora.reader.engine.ad.manager.AdManager2;
import com.zennora.reader.event.ReaderToVideoWebEvent;
import com.zennora.reader.mvp.model.RespBean.GDTDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.AdReportUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ClickPointView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbsAdFragment extends BaseFragment implements AdPageCallback {
    /**
     * Length of the deep-link window in milliseconds. It is used both as the timer delay and as
     * the limit in the foreground check, so the two cases split at the same moment.
     */
    private static long timeoutMillis = 5000;
    /**
     * Static, so every instance of this class shares one main-thread handler. Each fragment
     * removes only its own timeoutTask from it.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConfirmDialog dialog = null;
    /**
     * Created once and then reused, so that removeCallbacks can find and cancel a copy of it
     * posted earlier.
     */
    private DeepLinkTimeoutTask timeoutTask = null;

    /**
     * The ad whose clicks are handled. setAd sets it, and watchDeepLinkReturn overwrites it with
     * the ad just launched, so the timer and the foreground callback both act on the latest
     * launched ad.
     */
    private WFADRespBean.DataBean.AdsBean ad = null;
    /**
     * Time of the last external deep-link launch. Resetting it to 0 after a success makes any
     * later foreground return fall far outside the window, so success is reported at most once per
     * launch.
     */
    private long clickTime = 0;
    private ActivityCallbackHelper.ActivityCallback activityCallback = null;

    /**
     * Click kind of the most recent confirm dialog; onConfirm reads it to choose between the
     * content download path and the button download path.
     */
    private boolean contentClick = true;

    /**
     * 监听deep link返回时间
     */
    private void watchDeepLinkReturn(WFADRespBean.DataBean.AdsBean ad) {
        this.ad = ad;
        this.clickTime = System.currentTimeMillis();
        if (this.timeoutTask == null) {
            this.timeoutTask = new DeepLinkTimeoutTask();
        }
        // Removing the timer before posting it again keeps only one pending timeout, so a repeated
        // deep-link click restarts the full window instead of stacking timers.
        mainHandler.removeCallbacks(timeoutTask);
        mainHandler.postDelayed(timeoutTask, timeoutMillis);

        // The callback object is built once and reused on every later launch.
        if (activityCallback == null) {
            activityCallback = new ActivityCallbackHelper.ActivityCallback() {
                @Override
                public void onForeground(Activity activity) {
                    // Example: a launch at t=1000 ms followed by a return at t=4000 ms gives 3000
                    // <= 5000, so success is reported and the timer is cancelled. A return at
                    // t=7000 ms comes after the timer has already run its fallback.
                    if (System.currentTimeMillis() - clickTime <= timeoutMillis) {
                        // 手机从其他activity返回
                        if (AbsAdFragment.this.ad != null) {
                            AbsAdFragment.this.ad.reportDeepLinkSuccess();
                            mainHandler.removeCallbacks(timeoutTask);
                            AdReportUtil.reportDeepLinkResult(getReportPageCode(), AbsAdFragment.this.ad, AbsAdFragment.this.ad.getAdPageType(),
                                    0, "");
                        }
                        clickTime = 0;
                    }
                }

                @Override
                public void onBackground(Activity activity) {
                }
            };
        }
        ActivityCallbackHelper.getInstance(WKRApplication.getInstance())
                .register(activityCallback);
    }

    private void handleContentClick(WFADRespBean.DataBean.AdsBean ad) {
        handleAdClick(ad, true);
    }

    /**
     * Confirm-setting values: 1 asks only when not on Wi-Fi, and 2 always asks. The content
     * setting applies to content clicks and the creative setting to button clicks. An ad already
     * downloaded skips the dialog. Without a dialog, the click is reported and the download starts
     * right away.
     */
    private void handleAdClick(WFADRespBean.DataBean.AdsBean ad, boolean isContentClick) {
        // Reports failure code 1; the button flag it passes is the inverse of isContentClick.
        if (ad == null) {
            // 广告数据失效
            AdReportUtil.reportClickFailure(
                    null, 1, !isContentClick, "广告数据为空，无法响应");
            return;
        }

        boolean confirm = false;

        if (isContentClick) {
            if (ReaderPrefs.getAdClickShowDialogByNonCreative() == 1 && !NetworkUtil.isWifi(WKRApplication.getInstance())) {
                confirm = true;
            }
            if (ReaderPrefs.getAdClickShowDialogByNonCreative() == 2) {
                confirm = true;
            }
        } else {
            if (ReaderPrefs.getAdClickShowDialogByCreative() == 1 && !NetworkUtil.isWifi(WKRApplication.getInstance())) {
                confirm = true;
            }
            if (ReaderPrefs.getAdClickShowDialogByCreative() == 2) {
                confirm = true;
            }
        }

        if (ad.isAdIsDownload()) {// 已经下载
            confirm = false;
        }
        if (confirm) {
            showDownloadConfirm(ad, isContentClick);
        } else {
            if (isContentClick) {
                ad.reportClick();
            } else {
                ad.reportBtnClick();
            }
            if (isContentClick) {
                // A Guangdiantong ad with material goes through an async request whose answer
                // arrives in handleGDTDownloadResp. Any other ad downloads directly with argument
                // 0.
                if (ad.isGuangDianTongSource() && ad.getMaterial() != null) {
                    AdManager2.getInstance().requestGdtDownload(ad, GDTDownloadRespBean.ClickType.CLICK_TYPE_CONTENT, "readbook_activity");
                } else {
                    ad.executeDownloadClick(getActivity(), 0);
                }
            } else {
                // 点按钮下载
                if (ad.isGuangDianTongSource() && ad.getAttach_detail() != null) {
                    AdManager2.getInstance().requestGdtDownload(ad, GDTDownloadRespBean.ClickType.CLICK_TYPE_BTN, "readbook_activity");
                } else {
                    ad.executeBtnDownloadClick(getActivity(), 0);
                }
            }
        }
    }

    /**
     * The dialog is built once and reused, but its listener is replaced on each call, so the
     * buttons always act on the ad passed here. The dialog report passes 0 when shown, 1 on
     * confirm, 2 on close and 3 on cancel.
     */
    private void showDownloadConfirm(WFADRespBean.DataBean.AdsBean ad, boolean isContentClick) {
        contentClick = isContentClick;
        if (ad == null) {
            return;
        }
        // A dialog still open for an earlier ad is dismissed before it is reused for this one.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog == null) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setConfirmText(
                    getString(R.string.ok));
            confirmDialog.setCancelText(getString(R.string.cancel));
            dialog = confirmDialog;
        }
        dialog.setListener(new ConfirmDialog.ExitConfirmListener() {
            @Override
            public void onConfirm() {
                AdReportUtil.reportDownloadDialog(ad, 0, 1, getReportSourceId(), getReportPageCode());
                if (isContentClick) {
                    // 内容点击
                    ad.reportClick();
                } else {
                    // 按钮点击
                    ad.reportBtnClick();
                }
                if (contentClick) {
                    // 内容点击下载
                    if (ad.isGuangDianTongSource()) {
                        AdManager2.getInstance().requestGdtDownload(ad, GDTDownloadRespBean.ClickType.CLICK_TYPE_CONTENT, "readbook_activity");
                    } else {
                        ad.executeDownloadClick(getActivity(), 0);
                    }
                } else {
                    // 点按钮下载
                    if (ad.isGuangDianTongSource()) {
                        AdManager2.getInstance().requestGdtDownload(ad, GDTDownloadRespBean.ClickType.CLICK_TYPE_BTN, "readbook_activity");
                    } else {
                        ad.executeBtnDownloadClick(getActivity(), 0);
                    }
                }
            }

            @Override
            public void onCancel() {
                AdReportUtil.reportDownloadDialog(ad, 0, 3, getReportSourceId(), getReportPageCode());
            }

            @Override
            public void onClose() {
                AdReportUtil.reportDownloadDialog(ad, 0, 2, getReportSourceId(), getReportPageCode());
            }
        });

        // Falls back to a fixed prompt when the ad supplies no confirm text.
        String confirmText = ad.getDl_confirm();
        if (TextUtils.isEmpty(confirmText)) {
            confirmText = "点击确认，开始下载";
        }

        // The shown event is reported before the dialog is actually displayed.
        AdReportUtil.reportDownloadDialog(ad, 0, 0, getReportSourceId(), getReportPageCode());

        dialog.setContentText(confirmText);
        dialog.show();
    }


    /**
     * 5s超时
     */
    class DeepLinkTimeoutTask implements Runnable {
        /**
         * Runs only if no foreground return cancelled it within timeoutMillis. It reports the
         * five-second failure and result code 1, then falls back to redirect or download for the
         * watched ad.
         */
        @Override
        public void run() {
            if (ad != null) {
                ad.reportDeepLink5sFail();
                handleRedirectOrDownload(ad);
                AdReportUtil.reportDeepLinkResult(getReportPageCode(), ad, ad.getAdPageType(), 1, "");
            }
        }
    }

    /**
     * The page code is the page id and the source id is the page name; every report in this class
     * uses these two values.
     */
    @Override
    public String getReportPageCode() {
        return getPageId();
    }

    @Override
    public String getReportSourceId() {
        return getPageName();
    }

    public WFADRespBean.DataBean.AdsBean getAd() {
        return ad;
    }

    public void setAd(WFADRespBean.DataBean.AdsBean ad) {
        this.ad = ad;
    }

    /**
     * Ads with no data, with an ad model, or with from-type 3 are ignored here. isDeepLink is
     * passed on as the button-click flag: to openDeepLink, and to openAttachedPage when the ad is
     * not a deep-link ad.
     */
    protected void onAdViewClick(View v, boolean isDeepLink) {
        if (getAd() == null || getAd().getAdModel() != null || getAd().getAdFromType() == 3) {
            return;
        }

        // Views that are not ClickPointView report zero bounds and zero click points.
        AdInfoBean adInfoBean = new AdInfoBean(0, 0, 0, 0);
        if (v instanceof ClickPointView) {
            ClickPointView adClickView = (ClickPointView) v;
            Point pointDown = adClickView.getPointDown();
            Point pointUp = adClickView.getPointUp();
            // Bounds come from the view's position in its parent; the down and up points come from
            // the ClickPointView itself.
            adInfoBean = new AdInfoBean(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            adInfoBean.setClickX(pointDown.x);
            adInfoBean.setClickY(pointDown.y);
            adInfoBean.setClickUpX(pointUp.x);
            adInfoBean.setClickUpY(pointUp.y);
        }

        getAd().injectAdInfoBean(adInfoBean);

        // A deep-link ad always tries its deep link first. Otherwise a button click opens the
        // attached page, and a content click goes to redirect or download.
        if (AdPlayUtil.isDeeplinkAd(getAd())) {
            // 调起 DeepLink
            openDeepLink(getAd(), getAd().getMaterial().getDeeplink_url(), isDeepLink);
        } else if (isDeepLink) {
            // 打开附加落地页
            openAttachedPage(getAd(), true);
        } else {
            // 内容点击处理
            handleRedirectOrDownload(getAd());
        }
    }

    /**
     * 打开deep link
     */
    protected void openDeepLink(final WFADRespBean.DataBean.AdsBean ad, String link, boolean isBtnClick) {
        WFADRespBean.DataBean.AdsBean adsBean = ad;
        if (adsBean == null) {
            // 广告数据失效
            AdReportUtil.reportClickFailure(
                    null, 1, isBtnClick, "广告数据为空，无法响应");
            return;
        }

        // A button click is reported as a button click. A content click is reported as a deep
        // click only when the from-type is 1, and as a plain click otherwise.
        if (isBtnClick) {
            // 卡片按钮点击
            adsBean.reportBtnClick();
        } else if (adsBean.getAdFromType() != 1) {
            adsBean.reportClick();
        } else {
            adsBean.reportDeepClick();
        }

        AdReportUtil.reportDeepLinkClick(getReportPageCode(), adsBean, adsBean.getAdPageType(), isBtnClick);

        // Installation is checked by package name when the app info has one; otherwise it is
        // checked by whether the link itself resolves.
        if (adsBean.getAd_app_info() != null && !TextUtils.isEmpty(adsBean.getAd_app_info().getPkg_name())) {
            if (ClickUtils.isAppInstalled(adsBean.getAd_app_info().getPkg_name())) { // 已安装App
                adsBean.reportDeeplinkAppInstalledUrls();
            } else { // 未安装App
                adsBean.reportDeepLinkAppUninstalledUrls();
            }

        } else {
            // 没有info，根据deep link地址查询
            if (ClickUtils.isDeepLinkInstalled(link)) {
                adsBean.reportDeeplinkAppInstalledUrls();
            } else {
                adsBean.reportDeepLinkAppNoInstallInfoUrls();
            }
        }

        // 是否是 App 内部打开的协议
        if (link.startsWith("wkwnreader")) {
            // Links with the in-app scheme are opened by the navigator and reported as success at
            // once, with no timer or foreground watch.
            ActivityNavigator.openUrl(getActivity(), link);
            AdReportUtil.reportDeepLinkResult(getReportPageCode(), adsBean, adsBean.getAdPageType(),
                    0, "");
            // 允许跳转
            adsBean.reportDeepLinkPreClick();
            adsBean.reportDeepLinkSuccess();
        } else {
            // 打开应用市场或唤醒其他App
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            // Only a link that resolves to some activity is launched and watched. Otherwise the
            // click falls back to the attached page for a button click, or to redirect or download
            // for a content click, and result code 2 is reported.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                adsBean.reportDeepLinkPreClick();
                ToastUtil.show(getString(R.string.deep_link_start_tip));
                startActivity(intent);
                watchDeepLinkReturn(adsBean);
            } else {
                if (isBtnClick) {
                    // 卡片按钮点击
                    openAttachedPage(adsBean, isBtnClick);
                } else {
                    handleRedirectOrDownload(adsBean);
                }
                adsBean.reportDeepLinkUninstalledFail();
                AdReportUtil.reportDeepLinkResult(getReportPageCode(), adsBean, adsBean.getAdPageType(),
                        2, "");
            }
        }
    }

    /**
     * A redirect ad reports the click and then redirects; a download ad goes through handleAdClick
     * as a content click. Any other type reports failure code 2.
     */
    protected void handleRedirectOrDownload(WFADRespBean.DataBean.AdsBean ad) {
        if (ad.isRedirectType()) {
            // 跳转类型：上报点击后执行跳转
            ad.reportClick();
            ad.executeRedirectClick(getActivity());
        } else if (ad.isDownloadType()) {
            // 下载类型：执行下载流程
            handleContentClick(ad);
        } else {
            AdReportUtil.reportClickFailure(
                    ad, 2, false, "未知的下载或跳转类型");
        }
    }

    /**
     * 打开附加落地页
     */
    protected void openAttachedPage(WFADRespBean.DataBean.AdsBean ad, boolean isBtnClick) {
        // Unlike openDeepLink, this always reports the null case as a button click.
        if (ad == null) {
            // 广告数据失效
            AdReportUtil.reportClickFailure(
                    null, 1, true, "广告数据为空，无法响应");
            return;
        }
        // If the ad is neither button-to-H5 nor button-to-download, nothing happens and nothing is
        // reported.
        if (ad.isBtnToH5()) {
            WFADRespBean.DataBean.AdsBean adsBean = ad;
            if (isBtnClick) {
                // 卡片按钮点击
                adsBean.reportBtnClick();
            } else {
                adsBean.reportClick();
            }

            // A missing or empty landing URL reports code 11 after the click has already been
            // reported, and no page opens.
            if (adsBean.getAttach_detail() == null || TextUtils.isEmpty(adsBean.getAttach_detail().getClick_url())) {
                AdReportUtil.reportClickFailure(
                        ad, 11, true, "附加创意按钮点击，落地页地址空");
                return;
            }
            String url = adsBean.getAttach_detail().getClick_url();

            // Video ads open the video landing activity with playback position, duration and a
            // cover image. Other ads open the plain web view, which also receives the ad type.
            if (ad.isVideoAdBean()) {
                Intent intent = new Intent(getActivity(), VideoAdLoadWebActivity.class);

                intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", url);
                intent.putExtra("wkwnreader.intent.extra.BACK_STACK", true);

                intent.putExtra("wkwnreader.intent.extra.web_ad", true);
                intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL_SLOT_ID", ad.getSlot_id());
                intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL_AD_SOURCE", ad.getSource());
                // Both a video URL and at least one local path are required, because the first
                // local path becomes the cover. Otherwise code 12 is reported and nothing is
                // launched.
                if (StringUtil.isEmpty(ad.getVideoUrl()) || ad.getLocal_path().isEmpty()) {
                    AdReportUtil.reportClickFailure(
                            ad, 12, true, "附加创意，视频点击后无视频地址");
                    return;
                }

                intent.putExtra("wkwnreader.intent.extra.VIDEO_AD_URL", ad.getVideoUrl());

                intent.putExtra("wkwnreader.intent.extra.VIDEO_AD_INDEX", ad.getVideoSeekIndex());
                intent.putExtra("wkwnreader.intent.extra.VIDEO_AD_DURATION", ad.getVideoDuration());
                intent.putExtra("wkwnreader.intent.extra.AD_COVER_URL", ad.getLocal_path().get(0));

                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", adsBean.getAttach_detail().getClick_url());
                intent.putExtra("wkwnreader.intent.extra.FINISH_WHEN_JUMP", false);
                intent.putExtra("wkwnreader.intent.extra.BACK_STACK", true);

                intent.putExtra("wkwnreader.intent.extra.web_ad", true);
                intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL_SLOT_ID", ad.getSlot_id());
                intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL_AD_SOURCE", ad.getSource());
                intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL_AD_TYPE", ad.getAd_type());
                startActivity(intent);
            }
            // Posted after either landing page has been started.
            EventBus.getDefault().post(new ReaderToVideoWebEvent(ad));
        } else if (ad.isBtnToDownLoad()) {
            // 点按钮下载
            handleAdClick(ad, false);
        }
    }

    /**
     * 广点通下载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGDTDownloadResp(GDTDownloadRespBean respBean) {
        // The click type recorded in the request decides which button flag is used in the failure
        // reports below.
        boolean btnClick = false;
        if (respBean.getClickType() == GDTDownloadRespBean.ClickType.CLICK_TYPE_BTN) {
            btnClick = true;
        }
        // Only responses tagged "readbook_activity" are handled. Any other tag is ignored silently;
        // a matching tag after the activity is gone is reported with fail code 8.
        if (getActivity() == null || getActivity().isDestroyed() || !"readbook_activity".equals(respBean.getTag())) {
            if ("readbook_activity".equals(respBean.getTag())) {
                AdReportUtil.reportClickFailure(respBean.getAdsBean(), 8, btnClick, "广点通下载的，页面已被关闭");
            }
            return;
        }

        // Success needs code 0 and a non-null ad and data. The response is stored on the material
        // or the attach detail, and the matching download is run again with -1 instead of the 0
        // used on the first attempt.
        if (respBean.getCode() == 0 && respBean.getAdsBean() != null && respBean.getData() != null) {
            WFADRespBean.DataBean.AdsBean adsBean = respBean.getAdsBean();
            if (respBean.isClickContent()) {
                adsBean.getMaterial().setGDTDownloadRespBean(respBean);
                adsBean.executeDownloadClick(getActivity(), -1);
            } else {
                adsBean.getAttach_detail().setGDTDownloadRespBean(respBean);
                adsBean.executeBtnDownloadClick(getActivity(), -1);
            }
        } else {
            // Any other response shows a download-failed toast and reports code 9.
            ToastUtil.show(WKRApplication.getInstance().getResources().getString(R.string.download_failed));
            AdReportUtil.reportClickFailure(
                    respBean.getAdsBean(), 9, btnClick, "广点通下载的，请求失败");
        }
    }
}
