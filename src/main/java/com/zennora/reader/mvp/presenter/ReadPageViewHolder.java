/*
 * Binds the reading screen's layout to public view fields and sets their first state. The
 * constructor stores the activity and mode, then initViews finds every view by id, often inside a
 * parent found just before. It also lowers the add-to-shelf button when configured, hides the
 * loading and ad views, sizes the fullscreen layout and configures a preload WebView if one gets
 * inflated. Later calls switch the loading container between a plain state and a rounded dark
 * slow-open state, which share one lazily built drawable. Theme changes are passed on to three
 * child layouts.
 */
package com.zennora.reader.mvp.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audioreader.views.AudioViewGroup;
import com.zennora.reader.bean.ReadOpenSlowBean;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.ScreenUtil2;
import com.zennora.reader.view.AdCustomVideo;
import com.zennora.reader.view.AdPageBottomBannerSdkView;
import com.zennora.reader.view.AdSingleNewPageWithSDK;
import com.zennora.reader.view.EarnCoinsLayout;
import com.zennora.reader.view.GuidePayTipLayout;
import com.zennora.reader.view.NewReadDetailBannerView;
import com.zennora.reader.view.ReadBookCenterInterceptionView;
import com.zennora.reader.view.ReadBookRightInterceptionView;
import com.zennora.reader.view.ReadBookTitleLayout;
import com.zennora.reader.view.ReadExitRecommendView;
import com.zennora.reader.view.ReadView;
import com.zennora.reader.view.ReadViewIconLayout;
import com.zennora.reader.view.RecyclerViewWapContainer;
import com.zennora.reader.view.RedPacketRainView;
import com.zennora.reader.view.RoundProgressBar;
import com.zennora.reader.view.WapScrollRecyclerView;
import com.zennora.reader.view.WapScrollTopMenu;
import com.zennora.reader.view.WrapSmartRefreshLayout;
import com.zennora.reader.view.reader.SinglePageRecommendLayout5;
import com.zennora.reader.view.roundimageview.RoundedImageView;

import java.util.Arrays;

/**
 * The class has no logic beyond the initial setup and the loading-tip styling. Its fields are
 * public so that code elsewhere can work with the views directly, and the constructor does every
 * lookup through initViews.
 */
public class ReadPageViewHolder {

    public RelativeLayout readerLayout;
    public FrameLayout closeReadLayout;
    public View closeBackground;
    public ReadView readView;
    public AdCustomVideo adCustomVideo;
    public RecyclerView recyclerView;
    public ImageView gdmsIcon;
    public FrameLayout gdmsLayout;
    public ReadBookTitleLayout bookTitleLayout;
    public FrameLayout addBookShelfLayout;
    public LinearLayout addBookShelfContainer;
    public Toolbar toolbar;
    public LinearLayout toolbarMenu;
    public ImageView finishIcon;
    public View downloadAction;
    public LinearLayout bottomLayout;
    public SeekBar chapterProgressBar;
    public ViewGroup chapterListLayout;
    public ViewGroup nightModeLayout;
    public TextView nightModeText;
    public ImageView nightModeIcon;
    public ViewGroup moreSettingLayout;
    public LinearLayout moreSettingContainer;
    public ImageView brightDarkIcon;
    public SeekBar brightSeekBar;
    public ImageView brightLight;
    public View systemBrightLine;
    public RelativeLayout brightSystemLayout;
    public CheckedTextView systemBrightCheckView;
    public TextView systemBrightText;
    public View backgroundGroup;
    public ImageView background1;
    public ImageView background2;
    public ImageView background3;
    public ImageView background4;
    public ImageView background5;
    public ImageView background6;
    public ImageView decrementFontSizeIcon;
    public TextView fontSizeText;
    public SeekBar fontSeekBar;
    public ImageView incrementFontSizeIcon;
    public LinearLayout protectPageModeLayout;
    public LinearLayout protectEyeModeLayout;
    public LinearLayout pageModelLayout;
    public ViewGroup fontSelectLayout;
    public TextView fontStyleText;
    public ImageView fontStyleIcon;
    public ViewGroup fontManagerLayout;
    public View fontSelectBackIcon;
    public RecyclerView fontListView;
    public LinearLayout chapterStepTipsLayout;
    public TextView chapterStepTipsText;
    /**
     * Within this class it is assigned only by initWebView, and it stays null unless the preload
     * stub was inflated there. Any code that reads it has to allow for null.
     */
    public WebView webView;
    /**
     * These stubs are only located in initViews and none is inflated there. A ViewStub can be
     * inflated once, and after that it leaves the view hierarchy.
     */
    public ViewStub newBatchSubscribeStub;
    public ViewStub buyChapterStub;
    public ViewStub newSubscribeEpubStub;
    public ViewStub readGuideStub;
    public ViewStub chapterBuyGuideStub;
    public ViewStub buyVipStub;
    public ViewStub preloadWebViewStub;
    public ViewStub guidePayStub;
    public ViewStub rewardCancelPayStub;
    public ProgressBar loadProgressBar;
    public TextView loadTipText;
    public LinearLayout loadContainer;
    /**
     * Holds eight radii, an x and y pair for each of the four corners, as RoundRectShape takes
     * them. initViews fills every entry with the pixel value of 16dp, which is 48 at a density of
     * 3.0. The constructor runs initViews, so the array is filled before any public method can
     * reach setRoundBackground.
     */
    private final float[] cornerRadii = new float[8];
    /**
     * setRoundBackground builds this drawable on its first call and reuses it on every later call.
     * Each call recolors this same instance instead of creating a new one.
     */
    private ShapeDrawable shapeDrawable;
    public ReadExitRecommendView exitRecommendView;
    public RedPacketRainView redPacketRainView;
    public WapScrollRecyclerView wapScrollRecyclerView;
    public RecyclerViewWapContainer wapRecyclerContainer;
    public AppBarLayout appBarLayout;
    public WapScrollTopMenu wapScrollTopMenu;
    public WrapSmartRefreshLayout smartRefreshLayout;
    public ViewGroup aboutTipsTurnModelLayout;
    public ImageView aboutTipsTurnModelIcon;
    public View bookThemeGroup;
    public TextView bookTheme1;
    public TextView bookTheme2;
    public TextView bookTheme3;
    public TextView bookTheme4;
    public EarnCoinsLayout earnCoinsLayout;
    public GuidePayTipLayout guidePayTipLayout;
    public ReadViewIconLayout readViewIconLayout;
    public ReadBookRightInterceptionView rightInterceptionView;
    public ReadBookCenterInterceptionView centerInterceptionView;
    /**
     * Used for resource colors in the two tip methods and for the files directory that becomes the
     * WebView cache path.
     */
    private Activity activity;
    /**
     * Assigned in initViews and resized only by updateFullscreenHeight. That method therefore
     * cannot run before initViews has found this view.
     */
    private View fullscreenLayout;
    public AdSingleNewPageWithSDK adSingleNewPage;
    public AdPageBottomBannerSdkView adPageBottomBanner;
    public SinglePageRecommendLayout5 singlePageRecommendLayout;
    public AudioViewGroup audioViewGroup;
    public View audioTingLayout;
    public View audioGroupLayout;
    public RoundProgressBar audioProgressBar;
    public RoundedImageView audioCoverImage;
    public ImageView audioPlayPauseIcon;
    public ImageView audioCloseIcon;
    public LinearLayout chapterProgressContainer;
    public View chapterProgressContainerDivider;
    public RelativeLayout chapterProgressLayout;
    public View chapterProgressDivider;
    public NewReadDetailBannerView readDetailBannerView;
    /**
     * Set once at construction and read through getMode when the fullscreen height is chosen.
     */
    private final int mode;

    /**
     * Both fields are set before initViews runs. initViews calls updateFullscreenHeight, which
     * reads mode, and initWebView, which reads activity; in the other order they would see 0 and
     * null.
     */
    public ReadPageViewHolder(View view, Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        initViews(view);
    }

    /**
     * Finds the single-page ad view, the bottom banner and the end-of-book recommendation view,
     * then hides all three with GONE (8) so they take no space until other code shows them. None
     * of the three is null-checked, so a missing id makes its setVisibility call throw.
     */
    private void initAdViews(View view) {
        adSingleNewPage = (AdSingleNewPageWithSDK) view.findViewById(com.novel.reader.lian.R.id.adSingleNewPageWithSDK);
        adPageBottomBanner = (AdPageBottomBannerSdkView) view.findViewById(com.novel.reader.lian.R.id.readBookBottomBannerAdView);
        singlePageRecommendLayout = (SinglePageRecommendLayout5) view.findViewById(com.novel.reader.lian.R.id.bookEndRecommendView);
        adSingleNewPage.setVisibility(8);
        adPageBottomBanner.setVisibility(8);
        singlePageRecommendLayout.setVisibility(8);
    }

    /**
     * Configures the preload WebView and runs after initViews has found preloadWebViewStub. The
     * null check on webView means a second initViews call does not inflate the stub again. If the
     * preference is not 6 or the stub is missing, webView stays null and every setting below is
     * skipped.
     */
    private void initWebView(View view) {
        // The API level is read once, so both mixed-content blocks compare against the same value.
        // setMixedContentMode exists only from API 21.
        int sdkInt = Build.VERSION.SDK_INT;
        // The preload web view is only inflated for preload type 6
        if (this.webView == null && ReaderPrefs.getWebViewPreloadType() == 6) {
            ViewStub webViewStub = this.preloadWebViewStub;
            if (webViewStub != null) {
                // Inflating puts the stub's layout in the stub's place in the hierarchy, and the
                // WebView is then found inside that inflated layout.
                this.webView = (WebView) webViewStub.inflate().findViewById(com.zalroro.ad.yzz.R.id.webView);
            }
        }
        WebView preloadWebView = this.webView;
        if (preloadWebView != null) {
            preloadWebView.setHorizontalScrollBarEnabled(false);
            this.webView.setVerticalScrollBarEnabled(false);
            this.webView.setOverScrollMode(2);
            WebSettings settings = this.webView.getSettings();
            // Appends a fixed token to the platform's default user agent instead of replacing it,
            // so the default browser identity stays in the string.
            settings.setUserAgentString(settings.getUserAgentString() + " app/wkwnreader");
            // Together, these two settings lay a page out at its declared viewport width and then
            // scale it down to fit the view's width.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            if (sdkInt >= 21) {
                settings.setMixedContentMode(0);
            }
            settings.setJavaScriptEnabled(false);
            // The hardening calls are wrapped so that an exception is printed and the
            // configuration after the block still runs. If one call throws, the calls after it
            // inside the block are skipped.
            try {
                settings.setSavePassword(false);
                settings.setAllowFileAccess(false);
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
                // Removes any objects injected under these three names from the page's JavaScript
                // scope.
                this.webView.removeJavascriptInterface("accessibility");
                this.webView.removeJavascriptInterface("accessibilityTraversal");
                this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The later setSupportZoom(false) call overrides this one, so zoom support ends up
            // off.
            settings.setSupportZoom(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setCacheMode(-1);
            // DOM storage and database storage are both enabled, and the database lives under the
            // path set a few lines below.
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setAllowContentAccess(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            // The database and the app cache share one directory under the app's private files
            // directory, for example <filesDir>/WKRcache.
            String cachePath = activity.getFilesDir().getAbsolutePath() + "/WKRcache";
            settings.setDatabasePath(cachePath);
            settings.setAppCachePath(cachePath);
            settings.setAppCacheEnabled(true);
            if (sdkInt >= 21) {
                settings.setMixedContentMode(0);
            }
        }
    }

    /**
     * Gives the view a filled rounded-rectangle background in the given color. The radii are taken
     * from cornerRadii when the shape is first built. Because every view passed here shares the
     * one drawable, the latest color applies to all of them.
     */
    private void setRoundBackground(View view, @ColorInt int color) {
        if (shapeDrawable == null) {
            RoundRectShape shape = new RoundRectShape(cornerRadii, null, null);
            shapeDrawable = new ShapeDrawable(shape);
        }
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        view.setBackground(shapeDrawable);
    }

    /**
     * Passes a theme change to three child layouts. The earn-coins layout is told to update
     * without the model. None of the three is null-checked, so initViews must have found all of
     * them.
     */
    public void applyTheme(ThemeClassifyResourceModel model) {
        earnCoinsLayout.updateTheme();
        guidePayTipLayout.applyTheme(model);
        readViewIconLayout.applyTheme(model);
    }

    /**
     * Returns the loading container to its plain state by dropping the rounded background that
     * showReadOpenSlowTip sets and emptying the tip text. Visibility is left unchanged.
     */
    public void clearLoadingTip() {
        loadContainer.setBackground(null);
        loadTipText.setText("");
    }

    public int getMode() {
        return mode;
    }

    /**
     * Finds views in dependency order. toolbarMenu, nightModeLayout, pageModelLayout,
     * fontManagerLayout, readerLayout and audioViewGroup are found before the children searched
     * inside them. Each cast assumes the layout declares that view type: a wrong type throws
     * ClassCastException, and a missing parent throws NullPointerException on the child lookup.
     */
    public void initViews(View view) {
        readerLayout = (RelativeLayout) view.findViewById(com.novel.reader.lian.R.id.reader);
        closeReadLayout = (FrameLayout) view.findViewById(com.novel.reader.lian.R.id.layout_close_read);
        closeBackground = view.findViewById(com.novel.reader.lian.R.id.v_close_bg);
        this.readView = (ReadView) view.findViewById(com.novel.reader.lian.R.id.readView);
        adCustomVideo = (AdCustomVideo) view.findViewById(com.novel.reader.lian.R.id.ad_custom_video_play);
        recyclerView = (RecyclerView) view.findViewById(com.novel.reader.lian.R.id.recyclerView);
        gdmsLayout = (FrameLayout) view.findViewById(com.novel.reader.lian.R.id.fl_gdms);
        gdmsIcon = (ImageView) view.findViewById(com.novel.reader.lian.R.id.iv_gdms);
        bookTitleLayout = (ReadBookTitleLayout) view.findViewById(com.novel.reader.lian.R.id.readBookTitleLayout);
        addBookShelfLayout = (FrameLayout) view.findViewById(com.novel.reader.lian.R.id.float_add_book_shelf);
        // When the config asks for a lower add-to-shelf button, its top margin becomes 175dp,
        // which is 525 px at a density of 3.0.
        if (ReadConfigUtil.needLowerAddShelfButton()) {
            try {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addBookShelfLayout.getLayoutParams();
                layoutParams.topMargin = DensityUtil.dp2px(175.0F);
                addBookShelfLayout.setLayoutParams(layoutParams);
            } catch (Exception e) {
                // layout params of another type: keep the default position
            }
        }
        addBookShelfContainer = (LinearLayout) view.findViewById(com.novel.reader.lian.R.id.float_add_book_shelf_lay);
        ViewStub vipTipsStub = (ViewStub) view.findViewById(com.novel.reader.lian.R.id.vs_vip_tips);
        redPacketRainView = (RedPacketRainView) view.findViewById(com.novel.reader.lian.R.id.redPacketRainView);
        toolbar = (Toolbar) view.findViewById(com.novel.reader.lian.R.id.toolbar);
        finishIcon = (ImageView) view.findViewById(com.novel.reader.lian.R.id.iv_finish);
        toolbarMenu = (LinearLayout) view.findViewById(com.novel.reader.lian.R.id.toolbar_menu);
        // These lookups search only inside toolbarMenu, so these ids need to be unique within the
        // menu, not across the whole screen.
        TextView readModeText = (TextView) toolbarMenu.findViewById(com.novel.reader.lian.R.id.tv_read_mode);
        downloadAction = toolbarMenu.findViewById(com.novel.reader.lian.R.id.action_download);
        ImageView rewardAction = (ImageView) toolbarMenu.findViewById(com.novel.reader.lian.R.id.action_reward);
        ImageView commentsAction = (ImageView) toolbarMenu.findViewById(com.novel.reader.lian.R.id.action_comments);
        ImageView addMoreAction = (ImageView) toolbarMenu.findViewById(com.novel.reader.lian.R.id.action_add_more);
        ImageView rewardVideoAction = (ImageView) toolbarMenu.findViewById(com.novel.reader.lian.R.id.action_reward_video);
        // This id comes from a second R class, so the layout must carry that package's resource id
        // for the lookup to succeed.
        bottomLayout = (LinearLayout) view.findViewById(com.zalroro.ad.yzz.R.id.bottom);
        TextView prevChapterText = (TextView) view.findViewById(com.novel.reader.lian.R.id.prev_chapter);
        chapterProgressBar = (SeekBar) view.findViewById(com.novel.reader.lian.R.id.chapter_progress);
        TextView nextChapterText = (TextView) view.findViewById(com.novel.reader.lian.R.id.next_chapter);
        chapterListLayout = (ViewGroup) view.findViewById(com.novel.reader.lian.R.id.chapter_list);
        nightModeLayout = (ViewGroup) view.findViewById(com.novel.reader.lian.R.id.night_mode);
        nightModeText = (TextView) nightModeLayout.findViewById(com.novel.reader.lian.R.id.tv_night_mode);
        nightModeIcon = (ImageView) nightModeLayout.findViewById(com.novel.reader.lian.R.id.iv_night_mode);
        moreSettingLayout = (ViewGroup) view.findViewById(com.novel.reader.lian.R.id.more_setting);
        moreSettingContainer = (LinearLayout) view.findViewById(com.novel.reader.lian.R.id.more_setting_layout);
        brightDarkIcon = (ImageView) view.findViewById(com.novel.reader.lian.R.id.bright_dark);
        brightSeekBar = (SeekBar) view.findViewById(com.novel.reader.lian.R.id.bright_seekbar);
        brightLight = (ImageView) view.findViewById(com.novel.reader.lian.R.id.bright_light);
        systemBrightLine = view.findViewById(com.novel.reader.lian.R.id.system_bright_line);
        brightSystemLayout = (RelativeLayout) view.findViewById(com.novel.reader.lian.R.id.bright_system);
        systemBrightCheckView = (CheckedTextView) view.findViewById(com.novel.reader.lian.R.id.system_bright_checkview);
        systemBrightText = (TextView) view.findViewById(com.novel.reader.lian.R.id.system_bright_tv);
        backgroundGroup = view.findViewById(com.novel.reader.lian.R.id.backgroundGroup);
        background1 = (ImageView) view.findViewById(com.novel.reader.lian.R.id.background_1);
        background2 = (ImageView) view.findViewById(com.novel.reader.lian.R.id.background_2);
        background3 = (ImageView) view.findViewById(com.novel.reader.lian.R.id.background_3);
        background4 = (ImageView) view.findViewById(com.novel.reader.lian.R.id.background_4);
        background5 = (ImageView) view.findViewById(com.novel.reader.lian.R.id.background_5);
        background6 = (ImageView) view.findViewById(com.novel.reader.lian.R.id.background_6);
        decrementFontSizeIcon = (ImageView) view.findViewById(com.novel.reader.lian.R.id.iv_decrement_font_size);
        fontSizeText = (TextView) view.findViewById(com.novel.reader.lian.R.id.tv_font_size);
        fontSeekBar = (SeekBar) view.findViewById(com.novel.reader.lian.R.id.font_seekbar);
        incrementFontSizeIcon = (ImageView) view.findViewById(com.novel.reader.lian.R.id.iv_increment_font_size);
        protectPageModeLayout = (LinearLayout) view.findViewById(com.novel.reader.lian.R.id.tv_protect_page_mode);
        protectEyeModeLayout = (LinearLayout) view.findViewById(com.novel.reader.lian.R.id.tv_protect_eye_mode);
        LinearLayout moreLayout = (LinearLayout) view.findViewById(com.novel.reader.lian.R.id.tv_more);
        pageModelLayout = (LinearLayout) view.findViewById(com.novel.reader.lian.R.id.ly_page_model);
        // The page-turn options are searched inside pageModelLayout, each as a group of a row
        // layout, a label and an icon.
        ImageView pageModelBackIcon = (ImageView) pageModelLayout.findViewById(com.novel.reader.lian.R.id.iv_back);
        RelativeLayout noneLayout = (RelativeLayout) pageModelLayout.findViewById(com.novel.reader.lian.R.id.ly_none);
        TextView noneText = (TextView) pageModelLayout.findViewById(com.novel.reader.lian.R.id.tv_none);
        ImageView noneIcon = (ImageView) pageModelLayout.findViewById(com.novel.reader.lian.R.id.iv_none);
        RelativeLayout simulationLayout = (RelativeLayout) pageModelLayout.findViewById(com.novel.reader.lian.R.id.ly_simulation);
        TextView simulationText = (TextView) pageModelLayout.findViewById(com.novel.reader.lian.R.id.tv_simulation);
        ImageView simulationIcon = (ImageView) pageModelLayout.findViewById(com.novel.reader.lian.R.id.iv_simulation);
        RelativeLayout coverLayout = (RelativeLayout) pageModelLayout.findViewById(com.novel.reader.lian.R.id.ly_cover1);
        TextView coverText = (TextView) pageModelLayout.findViewById(com.novel.reader.lian.R.id.tv_cover1);
        ImageView coverIcon = (ImageView) pageModelLayout.findViewById(com.novel.reader.lian.R.id.iv_cover1);
        RelativeLayout slideLayout = (RelativeLayout) pageModelLayout.findViewById(com.novel.reader.lian.R.id.ly_slide);
        TextView slideText = (TextView) pageModelLayout.findViewById(com.novel.reader.lian.R.id.tv_slide);
        ImageView slideIcon = (ImageView) pageModelLayout.findViewById(com.novel.reader.lian.R.id.iv_slide);
        RelativeLayout upDownCoverLayout = (RelativeLayout) pageModelLayout.findViewById(com.novel.reader.lian.R.id.ly_up_down_cover);
        TextView upDownCoverText = (TextView) pageModelLayout.findViewById(com.novel.reader.lian.R.id.tv_up_down_cover);
        ImageView upDownCoverIcon = (ImageView) pageModelLayout.findViewById(com.novel.reader.lian.R.id.iv_up_down_cover);
        RelativeLayout upDownSlideLayout = (RelativeLayout) pageModelLayout.findViewById(com.novel.reader.lian.R.id.ly_up_down_slide);
        TextView upDownSlideText = (TextView) pageModelLayout.findViewById(com.novel.reader.lian.R.id.tv_up_down_slide);
        ImageView upDownSlideIcon = (ImageView) pageModelLayout.findViewById(com.novel.reader.lian.R.id.iv_up_down_slide);
        RelativeLayout upDownScrollLayout = (RelativeLayout) pageModelLayout.findViewById(com.novel.reader.lian.R.id.ly_up_down_scroll);
        TextView upDownScrollText = (TextView) pageModelLayout.findViewById(com.novel.reader.lian.R.id.tv_up_down_scroll);
        ImageView upDownScrollIcon = (ImageView) pageModelLayout.findViewById(com.novel.reader.lian.R.id.iv_up_down_scroll);
        fontStyleText = (TextView) view.findViewById(com.novel.reader.lian.R.id.tv_font_style);
        fontStyleIcon = (ImageView) view.findViewById(com.novel.reader.lian.R.id.Iv_font_style);
        fontManagerLayout = (ViewGroup) view.findViewById(com.novel.reader.lian.R.id.layout_font_manager);
        // Both are searched inside fontManagerLayout, so it has to be found on the line before.
        fontSelectBackIcon = fontManagerLayout.findViewById(com.novel.reader.lian.R.id.iv_back_font_select);
        fontListView = (RecyclerView) fontManagerLayout.findViewById(com.novel.reader.lian.R.id.rv_font_list);
        fontSelectLayout = (ViewGroup) view.findViewById(com.novel.reader.lian.R.id.rl_font_select);
        chapterStepTipsLayout = (LinearLayout) view.findViewById(com.novel.reader.lian.R.id.layout_chapter_step_tips);
        ImageView revokeIcon = (ImageView) view.findViewById(com.novel.reader.lian.R.id.iv_revoke);
        chapterStepTipsText = (TextView) view.findViewById(com.novel.reader.lian.R.id.tv_step_chapter_tips);
        FrameLayout adVideoFragmentLayout = (FrameLayout) view.findViewById(com.novel.reader.lian.R.id.fl_ad_video_fragment);
        FrameLayout fragmentContainer = (FrameLayout) view.findViewById(com.novel.reader.lian.R.id.fl_fragment_container);
        ViewStub batchSubscribeStub = (ViewStub) view.findViewById(com.novel.reader.lian.R.id.viewStub_batch_subscribe_chapter);
        newBatchSubscribeStub = (ViewStub) view.findViewById(com.novel.reader.lian.R.id.viewStub_new_batch_subscribe_chapter);
        buyChapterStub = (ViewStub) view.findViewById(com.novel.reader.lian.R.id.viewStub_buy_chapter);
        ViewStub subscribeEpubStub = (ViewStub) view.findViewById(com.novel.reader.lian.R.id.viewStub_subscribe_epub);
        newSubscribeEpubStub = (ViewStub) view.findViewById(com.novel.reader.lian.R.id.viewStub_new_subscribe_epub);
        readGuideStub = (ViewStub) view.findViewById(com.novel.reader.lian.R.id.viewStub_read_guide);
        chapterBuyGuideStub = (ViewStub) view.findViewById(com.novel.reader.lian.R.id.viewStub_chapter_buy_guide);
        ViewStub reportViewStub = (ViewStub) view.findViewById(com.novel.reader.lian.R.id.viewStub_report_view);
        buyVipStub = (ViewStub) view.findViewById(com.novel.reader.lian.R.id.viewStub_buy_vip);
        preloadWebViewStub = (ViewStub) view.findViewById(com.novel.reader.lian.R.id.viewStub_preload_webview);
        guidePayStub = (ViewStub) view.findViewById(com.novel.reader.lian.R.id.viewStub_guide_pay);
        rewardCancelPayStub = (ViewStub) view.findViewById(com.novel.reader.lian.R.id.viewStub_reward_cancel_pay);
        // Fills all eight radius slots with 16dp before any rounded background can be built. The
        // shape reads cornerRadii when setRoundBackground first creates it.
        Arrays.fill(cornerRadii, DensityUtil.dp2px(16.0F));
        loadProgressBar = (ProgressBar) view.findViewById(com.novel.reader.lian.R.id.pb_load);
        this.loadTipText = (TextView) view.findViewById(com.novel.reader.lian.R.id.pb_load_tip);
        this.loadContainer = (LinearLayout) view.findViewById(com.novel.reader.lian.R.id.pb_load_container);
        // The tip starts hidden and empty. The null check lets a layout without the tip text still
        // bind.
        TextView tipText = this.loadTipText;
        if (tipText != null) {
            tipText.setVisibility(8);
            this.loadTipText.setText("");
        }
        // With the loading-shown optimization on, the progress bar, the tip and the container are
        // all set to GONE (8), so none of them takes space. loadProgressBar is the only one of the
        // three that is not null-checked.
        if (GlobalConfigManager.getInstance().getConfig().isLoadingShownOptimize()) {
            loadProgressBar.setVisibility(8);
            TextView hiddenTipText = this.loadTipText;
            if (hiddenTipText != null) {
                hiddenTipText.setVisibility(8);
            }
            LinearLayout container = this.loadContainer;
            if (container != null) {
                container.setVisibility(8);
            }
        }
        exitRecommendView = (ReadExitRecommendView) view.findViewById(com.novel.reader.lian.R.id.read_exit_recommend_view);
        wapRecyclerContainer = (RecyclerViewWapContainer) view.findViewById(com.novel.reader.lian.R.id.recyclerViewWapContainer);
        wapScrollRecyclerView = (WapScrollRecyclerView) view.findViewById(com.novel.reader.lian.R.id.recyclerViewWap);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view.findViewById(com.novel.reader.lian.R.id.coordinator_layout);
        appBarLayout = (AppBarLayout) view.findViewById(com.novel.reader.lian.R.id.app_bar_layout);
        wapScrollTopMenu = (WapScrollTopMenu) view.findViewById(com.novel.reader.lian.R.id.wap_scroll_top_menu);
        smartRefreshLayout = (WrapSmartRefreshLayout) view.findViewById(com.novel.reader.lian.R.id.smartRefreshLayoutWap);
        fullscreenLayout = view.findViewById(com.novel.reader.lian.R.id.fullscreenRelativeLayout);
        aboutTipsTurnModelLayout = (ViewGroup) view.findViewById(com.novel.reader.lian.R.id.about_tips_turn_model);
        aboutTipsTurnModelIcon = (ImageView) view.findViewById(com.novel.reader.lian.R.id.about_tips_turn_model_iv);
        bookThemeGroup = view.findViewById(com.novel.reader.lian.R.id.book_theme_group);
        bookTheme1 = (TextView) view.findViewById(com.novel.reader.lian.R.id.book_theme_1);
        bookTheme2 = (TextView) view.findViewById(com.novel.reader.lian.R.id.book_theme_2);
        bookTheme3 = (TextView) view.findViewById(com.novel.reader.lian.R.id.book_theme_3);
        bookTheme4 = (TextView) view.findViewById(com.novel.reader.lian.R.id.book_theme_4);
        rightInterceptionView = (ReadBookRightInterceptionView) view.findViewById(com.novel.reader.lian.R.id.right_interception_view);
        centerInterceptionView = (ReadBookCenterInterceptionView) view.findViewById(com.novel.reader.lian.R.id.center_interception_view);
        earnCoinsLayout = (EarnCoinsLayout) view.findViewById(com.novel.reader.lian.R.id.earn_coins);
        guidePayTipLayout = (GuidePayTipLayout) view.findViewById(com.novel.reader.lian.R.id.v_guide_pay_tip);
        readViewIconLayout = (ReadViewIconLayout) view.findViewById(com.novel.reader.lian.R.id.v_readview_icon);
        // The audio views are looked up inside readerLayout and then inside audioViewGroup, so
        // both containers have to be found in that order. Dragging of the audio group is turned
        // off straight away.
        audioViewGroup = (AudioViewGroup) readerLayout.findViewById(com.novel.reader.lian.R.id.layout_audio_view);
        audioViewGroup.setMoveAble(false);
        audioGroupLayout = audioViewGroup.findViewById(com.novel.reader.lian.R.id.ll_audio_group);
        audioProgressBar = (RoundProgressBar) audioViewGroup.findViewById(com.novel.reader.lian.R.id.progressBar);
        audioCoverImage = (RoundedImageView) audioViewGroup.findViewById(com.novel.reader.lian.R.id.iv_cover);
        audioPlayPauseIcon = (ImageView) audioViewGroup.findViewById(com.novel.reader.lian.R.id.iv_play_pause);
        audioCloseIcon = (ImageView) audioViewGroup.findViewById(com.novel.reader.lian.R.id.iv_close);
        audioTingLayout = readerLayout.findViewById(com.novel.reader.lian.R.id.rl_audio_ting);
        chapterProgressContainer = (LinearLayout) readerLayout.findViewById(com.novel.reader.lian.R.id.chapter_progress_container);
        chapterProgressContainerDivider = readerLayout.findViewById(com.novel.reader.lian.R.id.chapter_progress_container_divider);
        chapterProgressLayout = (RelativeLayout) readerLayout.findViewById(com.novel.reader.lian.R.id.rl_chapter_progress);
        chapterProgressDivider = readerLayout.findViewById(com.novel.reader.lian.R.id.chapter_progress_divider);
        readDetailBannerView = (NewReadDetailBannerView) view.findViewById(com.novel.reader.lian.R.id.mNewReadDetailBannerView);
        // These three calls run last. updateFullscreenHeight needs fullscreenLayout and mode,
        // initWebView needs preloadWebViewStub and activity, and initAdViews hides its views right
        // after finding them.
        updateFullscreenHeight();
        initWebView(view);
        initAdViews(view);
    }

    /**
     * Each call computes the height again from scratch, so repeated calls with the same mode and
     * setting give the same height.
     */
    public void updateFullscreenHeight() {
        ViewGroup.LayoutParams layoutParams = fullscreenLayout.getLayoutParams();
        // In mode 1 with the setting on, the layout takes the full screen height
        if (getMode() == 1 && ReaderSettings.getInstance().isFullScreenRead()) {
            // Takes the second element of the reported screen size as the height. For a size of
            // {1080, 2340} the height becomes 2340 px, a fixed pixel value that later size changes
            // do not update.
            layoutParams.height = ScreenUtil2.getScreenSize(WKRApplication.getInstance())[1];
        } else {
            // -1 is MATCH_PARENT, which lets the parent decide the height.
            layoutParams.height = -1;
        }
        // The params have to be set again for the changed height to take effect on the next layout
        // pass.
        fullscreenLayout.setLayoutParams(layoutParams);
    }

    /**
     * Switches the loading container to the slow-open state. Color.parseColor reads #F72D2D2D as
     * #AARRGGBB with alpha F7 (247 of 255), so the background is nearly opaque. If the config bean
     * is null, the background still changes but the tip keeps its previous text and color.
     */
    public void showReadOpenSlowTip() {
        setRoundBackground(loadContainer, Color.parseColor("#F72D2D2D"));
        ReadOpenSlowBean bean = ReadConfigUtil.getReadOpenSlowConfig();
        if (bean != null) {
            // White text is set only together with the config text, which keeps it readable
            // against the dark background.
            loadTipText.setTextColor(ContextCompat.getColor(activity, com.novel.reader.lian.R.color.white_main));
            loadTipText.setText(bean.slow_desc);
        }
    }

    /**
     * Returns to the plain loading state by removing any rounded background and using a grey tip
     * color. A null or empty tip falls back to a built-in default message, so this method never
     * leaves the tip blank.
     */
    public void showLoadingTip(String tip) {
        loadContainer.setBackground(null);
        loadTipText.setTextColor(ContextCompat.getColor(activity, com.novel.reader.lian.R.color.color_8b8b8b));
        loadTipText.setText(TextUtils.isEmpty(tip) ? "\u6b63\u5728\u8bf7\u6c42\u6570\u636e\u4e2d..." : tip);
    }
}
