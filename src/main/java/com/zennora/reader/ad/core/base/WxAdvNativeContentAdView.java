package com.zennora.reader.ad.core.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The container of a native ad: it is told which of its child views show the ad's title,
 * description, media and call-to-action button, then the ad itself. The views stay as the page
 * filled them; the ad is kept for the clicks the network handles.
 */
public class WxAdvNativeContentAdView extends FrameLayout {
    private TextView titleView;
    private TextView descView;
    private AdMediaView mediaView;
    private View callToActionView;
    private WXAdvNativeAd nativeAd;

    public WxAdvNativeContentAdView(Context context) {
        super(context);
    }

    public WxAdvNativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WxAdvNativeContentAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setDescView(TextView descView) {
        this.descView = descView;
    }

    public void setMediaView(AdMediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    private View iconView;

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public void setNativeAd(WXAdvNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
