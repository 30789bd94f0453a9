/*
 * Shows a single native ad page in the audio reader, in one of two layouts. The constructor
 * inflates only a shell holding the ad container and the native-ad view. inflateAdLayout then
 * fills the container and assigns the child view fields. bindAd, bindLogoAndSource and
 * updateAdLabel use adLogoView and adInfoView without null checks, so inflateAdLayout must run
 * before them. The isV2Layout flag set there also decides which close control the close-related
 * methods act on.
 */
package com.zennora.reader.audioreader.activity;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.novel.reader.lian.R;
import com.zennora.reader.ad.core.base.AdMediaView;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.ad.core.base.WxAdvNativeContentAdView;
import com.zennora.reader.config.DrawableConfig;
import com.zennora.reader.config.DrawableUtil;
import com.zennora.reader.util.AdvertStyleUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.view.AdSinglePageBase;

public class AudioReaderAdSinglePageWithSDK extends AdSinglePageBase {

    private Context context;

    private ImageView adLogoView;
    private TextView adInfoView;
    /**
     * Assigned only in the v1 branch of inflateAdLayout. The v2 branch leaves it as it was.
     */
    private TextView closeTextView;
    private TextView appVersionView;
    private TextView adButtonView;

    private FrameLayout adContainer;
    private AdMediaView adMediaView;
    /**
     * Together with isV2Layout, lets inflateAdLayout skip reinflating for a repeated request.
     */
    private String currentAdKey;
    private TextView adTitleView;
    private TextView adContentView;

    private View closeIconView;

    private WxAdvNativeContentAdView nativeAdView;

    /**
     * True selects the v2 layout with an icon close control. False selects v1, which closes
     * through a text label.
     */
    private boolean isV2Layout;

    public AudioReaderAdSinglePageWithSDK(Context context) {
        this(context, null);
    }

    public AudioReaderAdSinglePageWithSDK(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioReaderAdSinglePageWithSDK(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Only on API 21 and above. The provider reads the view's width and height each time the
     * outline is queried, so the rounding follows later resizes. On older versions the view keeps
     * square corners.
     */
    public static void setRoundedOutline(View view, final int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setClipToOutline(true);
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
        }
    }

    private void initViews() {
        // The shell is inflated with this view as parent. The ad's own text, logo and button views
        // do not exist until inflateAdLayout runs.
        View view = LayoutInflater.from(context).inflate(R.layout.ad_single_page_new_with_sdk, this);
        adContainer = view.findViewById(R.id.ad_container);
        nativeAdView = view.findViewById(R.id.wxAdvNativeContentAdView);

    }

    @Override
    public boolean isAppVersionInfoVisible() {
        // Returns false before any layout has been inflated, since the view is only found in
        // inflateAdLayout.
        if (appVersionView == null) {
            return false;
        }

        return appVersionView.getVisibility() == View.VISIBLE;
    }

    public TextView getAdAppVersionInfo() {
        return appVersionView;
    }

    /**
     * In v2 this is the icon. In v1 it is the text label that also shows the countdown.
     */
    public View getIvClose() {
        if (isV2Layout) {
            return closeIconView;
        }
        return closeTextView;
    }

    public WxAdvNativeContentAdView getWxAdvNativeContentAdView() {
        return nativeAdView;
    }

    public TextView getmVerCloseInfo() {
        return closeTextView;
    }

    /**
     * A null ad changes nothing.
     */
    public void bindAd(WXAdvNativeAd nativeAd, String adKey) {
        if (nativeAd == null) {
            return;
        }
        // update UI
        setAdTitle(StringUtil.isEmpty(nativeAd.getTitle()) ? "" : nativeAd.getTitle());
        // An empty description falls back to the title, which is passed as is even when empty.
        setAdContent(StringUtil.isEmpty(nativeAd.getDesc()) ? nativeAd.getTitle() :
                nativeAd.getDesc());
        setAdButton(StringUtil.isEmpty(nativeAd.getButtonText()) ? "" : nativeAd.getButtonText());
        bindLogoAndSource(nativeAd.getAdLogo(), nativeAd.getSource());

        // bind views
        nativeAdView.setDescView(adContentView);
        nativeAdView.setTitleView(adTitleView);
        nativeAdView.setMediaView(adMediaView);
        nativeAdView.setCallToActionView(adButtonView);
        // The native ad is attached after the title, description, media and call-to-action views
        // are registered on the container.
        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * With the logo hidden and a non-empty info text, the source suffix is kept and only the label
     * before it is replaced. In every other case the info text becomes the bare label.
     */
    public void updateAdLabel() {
        if (adLogoView.getVisibility() == View.GONE && adInfoView != null && adInfoView.getText() != null && !TextUtils.isEmpty(adInfoView.getText().toString())) {
            try {
                // For example, text "X - Y" splits into two parts and becomes the current label
                // plus " - Y".
                String[] infos = adInfoView.getText().toString().split(" - ");
                String resultStr = getResources().getString(AdvertStyleUtil.isPersonalAdvert() ? R.string.personal_advert : R.string.advert);

                adInfoView.setText(resultStr + " - " + infos[1]);
            } catch (Exception e) {
                // Text without " - " has no second part, so infos[1] throws and the bare label is
                // used.
                adInfoView.setText(getResources().getString(AdvertStyleUtil.isPersonalAdvert() ? R.string.personal_advert : R.string.advert));
            }
        } else {
            adInfoView.setText(getResources().getString(AdvertStyleUtil.isPersonalAdvert() ? R.string.personal_advert : R.string.advert));
        }

    }

    /**
     * With an empty logo, the info text carries the source after the label, for example label plus
     * " - " plus the source name. With a logo, the logo stands in for the source and the info text
     * is just the label.
     */
    public void bindLogoAndSource(String lgo, String source) {
        if (StringUtil.isEmpty(lgo)) {
            adLogoView.setVisibility(GONE);
            String text = getResources().getString(AdvertStyleUtil.isPersonalAdvert() ? R.string.personal_advert : R.string.advert);
            adInfoView.setText(StringUtil.isEmpty(source) ? text : text + " - " + source);
        } else {
            adLogoView.setVisibility(VISIBLE);
            // This one source literal uses a bundled drawable instead of loading the logo URL.
            if ("广点通".equals(source)) {
                adLogoView.setImageResource(R.drawable.icon_dsp_guangdiantong);
            } else {
                //set logo
                Glide.with(context)
                        .load(lgo)
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(adLogoView);
            }
            adInfoView.setText(getResources().getString(AdvertStyleUtil.isPersonalAdvert() ? R.string.personal_advert : R.string.advert));
        }
    }

    /**
     * The same non-empty key with the same layout flag keeps the current views. A null or empty
     * key always reinflates.
     */
    public void inflateAdLayout(String key, boolean isV2) {
        if (!TextUtils.isEmpty(currentAdKey) && currentAdKey.equals(key) && isV2Layout == isV2) {
            return;
        }
        isV2Layout = isV2;
        currentAdKey = key;
        // Old ad views are removed before inflating, so each call leaves only one layout in the
        // container.
        adContainer.removeAllViews();
        if (isV2Layout) {
            //new layout #2
            View viewV2 = LayoutInflater.from(context).inflate(R.layout.ad_single_audioreader_new_v2, adContainer);
            adMediaView = viewV2.findViewById(R.id.ver_adMediaView);
            adTitleView = viewV2.findViewById(R.id.ver_ad_title);
            adLogoView = viewV2.findViewById(R.id.ver_ad_custom_logo);
            adInfoView = viewV2.findViewById(R.id.ver_ad_custom_info);
            adContentView = viewV2.findViewById(R.id.ver_ad_content);
            adButtonView = viewV2.findViewById(R.id.ver_ad_button);
            closeIconView = viewV2.findViewById(R.id.ver_iv_close);
            appVersionView = viewV2.findViewById(R.id.ad_app_version_info);

            //修改按钮背景
            DrawableConfig.Builder built = new DrawableConfig.Builder();
            built.setColor("#F4F4F4");
            // The v2 button corner is 4dp. The v1 button uses 12dp, and v1 also rounds the whole
            // ad at 8dp.
            built.setCornerRadius(DensityUtil.dp2px(4.0F));
            Drawable drawable = DrawableUtil.createDrawable(built.build());
            adButtonView.setBackground(drawable);

        } else {
            //use old layout
            View view = LayoutInflater.from(context).inflate(R.layout.ad_single_audioreader_new_v1, adContainer);

            //修改广告背景圆角
            setRoundedOutline(view, DensityUtil.dp2px(8.0F));
            //bind child views
            adMediaView = view.findViewById(R.id.ver_adMediaView);
            adTitleView = view.findViewById(R.id.ver_ad_title);
            adLogoView = view.findViewById(R.id.ver_ad_custom_logo);
            adInfoView = view.findViewById(R.id.ver_ad_custom_info);
            adContentView = view.findViewById(R.id.ver_ad_content);
            adButtonView = view.findViewById(R.id.ver_ad_button);
            closeIconView = view.findViewById(R.id.ver_iv_close);
            appVersionView = view.findViewById(R.id.ad_app_version_info);
            closeTextView = view.findViewById(R.id.ver_iv_close_title);
            // A new v1 layout starts with the label in its closed state, the same text
            // updateCloseCountdown sets at zero.
            closeTextView.setText("广告 | 关闭");

            //修改按钮背景
            DrawableConfig.Builder built = new DrawableConfig.Builder();
            built.setColor("#F4F4F4");
            built.setCornerRadius(DensityUtil.dp2px(12.0F));
            Drawable drawable = DrawableUtil.createDrawable(built.build());
            adButtonView.setBackground(drawable);
        }
    }

    /**
     * With a positive count the label shows the seconds left, so 5 gives the ad prefix followed by
     * 5 and the seconds unit. Zero or a negative count shows the close text. Only the v1 text
     * label is updated.
     */
    public void updateCloseCountdown(long secondsUtilFinish) {
        if (closeTextView != null) {
            if (secondsUtilFinish > 0) {
                closeTextView.setText("广告 | " + secondsUtilFinish + "秒");
            } else {
                closeTextView.setText("广告 | 关闭");
            }
        }
    }

    @Override
    public void setAdAppVersionInfo(String text) {
        if (appVersionView == null) {
            return;
        }
        if (!StringUtil.isEmpty(text)) {
            appVersionView.setVisibility(View.VISIBLE);
            // The resource string is a format pattern that receives the given text. An empty or
            // null text hides the line, which isAppVersionInfoVisible then reports as false.
            String appVersionStr = String.format(getResources().getString(R.string.ad_app_version_info_string), text);
            appVersionView.setText(appVersionStr);
        } else {
            appVersionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setAdButton(String adButton) {
        // The base class gets the text first. The local view is only updated once a layout has
        // been inflated.
        super.setAdButton(adButton);
        if (adButtonView != null) {
            adButtonView.setText(adButton);
        }
    }

    @Override
    public void setAdContent(String adContent) {
        super.setAdContent(adContent);
        if (adContentView != null) {
            adContentView.setText(adContent);
        }
    }

    @Override
    public void setAdTitle(String adTitle) {
        super.setAdTitle(adTitle);
        if (adTitleView != null) {
            adTitleView.setText(adTitle);
        }
    }

    @Override
    public void setVisiableWithImageCloseBtn(boolean isVisiable) {
        // Only the close control of the current layout is toggled. Hiding uses INVISIBLE, so the
        // control keeps its space.
        if (isV2Layout) {
            if (closeIconView != null) {
                closeIconView.setVisibility(isVisiable ? VISIBLE : INVISIBLE);
            }
        } else {
            if (closeTextView != null) {
                closeTextView.setVisibility(isVisiable ? VISIBLE : INVISIBLE);
            }
        }
    }
}
