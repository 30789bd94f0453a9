package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The layer over the shelf that hosts its slide-in dialogs. */
public class CustomDialogViewGroup extends FrameLayout {
    public CustomDialogViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (showOrHideListener != null) {
            showOrHideListener.onShow(false);
        }
    }

    /** Told when the layer shows or hides (fromLeft: it slid in or out at the left). */
    public interface OnShowOrHideListener {
        void onHide(boolean isShowFromLeft);

        void onShow(boolean isShowFromLeft);
    }

    private OnShowOrHideListener showOrHideListener;

    public void setOnShowOrHideListener(OnShowOrHideListener listener) {
        showOrHideListener = listener;
    }

    /** The id of the view the layer's fragment goes in: the layer itself. */
    public int getContainerID() {
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
        return getId();
    }

    public void dismiss() {
        setVisibility(GONE);
        if (showOrHideListener != null) {
            showOrHideListener.onHide(false);
        }
    }
}
