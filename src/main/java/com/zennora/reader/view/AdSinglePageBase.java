package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the views that show one native ad on a page. It keeps the texts last bound (title,
 * content, button); subclasses put them on their own child views, and say how the app version
 * line and the close control are shown.
 */
public abstract class AdSinglePageBase extends FrameLayout {
    private String adTitle;
    private String adContent;
    private String adButton;

    public AdSinglePageBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setAdContent(String adContent) {
        this.adContent = adContent;
    }

    public void setAdButton(String adButton) {
        this.adButton = adButton;
    }

    /** Whether the line with the advertised app's version is shown. */
    public abstract boolean isAppVersionInfoVisible();

    /** Shows the advertised app's version, or hides the line for null or empty text. */
    public abstract void setAdAppVersionInfo(String text);

    /** Shows or hides the close control. */
    public abstract void setVisiableWithImageCloseBtn(boolean isVisiable);
}
