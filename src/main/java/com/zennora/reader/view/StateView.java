package com.zennora.reader.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a page's content while it loads, when loading failed (with a retry button and a button
 * to the network settings) or when there is nothing to show. Hidden, it leaves the content
 * visible. The page hears the buttons through {@link StateListener}.
 */
public class StateView extends FrameLayout {

    /** Request code the page opens the network settings with; see {@link #onActivityResult}. */
    public static final int REQUEST_CODE_SETTINGS = 1001;

    /** The page's side of the state view's buttons. */
    public interface StateListener {
        /** The retry button was pressed, or the user came back from the network settings. */
        void onRetry();

        /** The no-data view was tapped. */
        default void onEmptyClick() {
        }

        /** The settings button was pressed: the page opens the settings with this request code. */
        default void onOpenSettings(int requestCode) {
        }

        /** The state view hid and the page's content shows (see {@link StateView#hide}). */
        default void onPageReady() {
        }

        /**
         * A book offered on the state view was tapped; the page opens it. This view offers no
         * books yet, so nothing calls it.
         */
        default void onBookItemClick(int bookId) {
        }
    }

    private final ProgressBar loadingView;
    private final LinearLayout retryView;
    private final TextView noDataView;
    private StateListener stateListener;
    private RetryListener goBookStoreListener;

    public StateView(Context context) {
        this(context, null);
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        retryView = new LinearLayout(context);
        retryView.setOrientation(LinearLayout.VERTICAL);
        retryView.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView failedText = new TextView(context);
        failedText.setText("加载失败，请检查网络");
        retryView.addView(failedText);
        Button retryButton = new Button(context);
        retryButton.setText("重试");
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateListener != null) {
                    stateListener.onRetry();
                }
            }
        });
        retryView.addView(retryButton);
        Button settingsButton = new Button(context);
        settingsButton.setText("设置网络");
        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateListener != null) {
                    stateListener.onOpenSettings(REQUEST_CODE_SETTINGS);
                }
            }
        });
        retryView.addView(settingsButton);
        addView(retryView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        noDataView = new TextView(context);
        noDataView.setText("暂无内容");
        noDataView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateListener != null) {
                    stateListener.onEmptyClick();
                }
                if (goBookStoreListener != null) {
                    goBookStoreListener.onGoBookstore();
                }
            }
        });
        addView(noDataView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        hide();
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    /** The empty state's link to the book store (the shelf's); a tap on the empty state follows it. */
    public interface RetryListener {
        void onGoBookstore();
    }

    public void setGoBookStoreListener(RetryListener listener) {
        this.goBookStoreListener = listener;
    }

    public void showLoading() {
        show(loadingView);
    }

    /**
     * Shows the loading view only once loading has lasted delayMs, so a quick load does not flash
     * it; until then the state view covers the content with nothing on it. Another state shown
     * (or hide) in the meantime wins.
     */
    public void showLoading(long delayMs) {
        removeCallbacks(delayedLoading);
        if (delayMs <= 0) {
            showLoading();
            return;
        }
        show(null);
        postDelayed(delayedLoading, delayMs);
    }

    private final Runnable delayedLoading = new Runnable() {
        @Override
        public void run() {
            if (getVisibility() == VISIBLE && retryView.getVisibility() != VISIBLE
                    && noDataView.getVisibility() != VISIBLE) {
                show(loadingView);
            }
        }
    };

    /** Shows the load-failed view with its retry and settings buttons. */
    public void showRetry() {
        show(retryView);
    }

    public void showNoData() {
        show(noDataView);
    }

    /** Hides the state view so the content shows. */
    public void hide() {
        setVisibility(GONE);
        if (stateListener != null) {
            stateListener.onPageReady();
        }
    }

    /**
     * To be called from the page's onActivityResult: coming back from the network settings it
     * opened with {@link #REQUEST_CODE_SETTINGS} counts as a retry.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SETTINGS && stateListener != null) {
            showLoading();
            stateListener.onRetry();
        }
    }

    private void show(View child) {
        loadingView.setVisibility(child == loadingView ? VISIBLE : GONE);
        retryView.setVisibility(child == retryView ? VISIBLE : GONE);
        noDataView.setVisibility(child == noDataView ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    /** True while the view shows its empty state ("暂无内容"). */
    public boolean isEmptyShown() {
        return getVisibility() == VISIBLE && noDataView.getVisibility() == VISIBLE;
    }
}
