/*
 * Shows a prompt with a title, content, a tappable confirm area and a cancel button, plus an
 * optional countdown that confirms on its own when it runs out. Setters store their values and
 * update the views if they already exist. onCreate sizes the layout from the screen width and
 * replays every setter, so the setters may be called before or after creation. A CountdownTask
 * posted on a main-thread handler ticks once a second, pauses while the window lacks focus,
 * resumes when focus returns and is removed on dismiss. The listener's onConfirm gets false for a
 * tap and true for an expired countdown, and both cancel clicks and back-key cancels reach
 * onCancel.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.mvp.presenter.video.VideoAskListener;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.StringUtil;

public class VideoAskDialog extends Dialog implements View.OnClickListener {

    private VideoAskListener listener;
    private String title;
    private String content;
    private String confirmText;
    private String cancelText;
    /**
     * Created on the first countdown start and then reused, so removeCallbacks always targets the
     * same Runnable.
     */
    private CountdownTask countdownTask = null;
    /**
     * Seconds remaining: 0 or less means no countdown and hides the timer. It is reset to 0 on
     * dismiss.
     */
    private int countdownSeconds;
    private boolean canceledOnTouchOutside;
    /**
     * Bound to the main looper, so ticks update the views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private TextView titleView;
    private TextView contentView;
    private ViewGroup cancelContainer;
    private TextView cancelView;
    private TextView confirmView;
    private FrameLayout timeContainer;
    private TextView timeView;

    public VideoAskDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        // The field still holds its default false here, so outside touches do not cancel the
        // dialog.
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Back-key cancels arrive here. The cancel button instead calls the listener directly from
        // onClick, because dismiss does not fire this listener.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            }
        });
    }
    /**
     * Zeroing the count and clearing paused means a later focus gain cannot restart the ticks,
     * because resumeCountdown acts only when paused.
     */
    private void cancelCountdown() {
        if (countdownTask != null) {
            countdownSeconds = 0;
            countdownTask.setPaused(false);
            handler.removeCallbacks(countdownTask);
        }
    }

    /**
     * Shows the starting number at once and schedules the first tick one second later. Removing
     * earlier posts first keeps a single pending tick, so calling this twice does not double the
     * speed.
     */
    private void startCountdown() {
        if (countdownSeconds <= 0) {
            timeContainer.setVisibility(View.GONE);
            return;
        }
        timeView.setText(String.valueOf(countdownSeconds));
        timeContainer.setVisibility(View.VISIBLE);
        if (countdownTask == null) {
            countdownTask = new CountdownTask();
        }
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1000);
    }
    
    public VideoAskDialog setCancelText(String cancelText) {
        this.cancelText = StringUtil.isEmpty(cancelText) ? "" : cancelText;
        if (cancelView != null) {
            cancelView.setText(this.cancelText);
        }
        return this;
    }

    public VideoAskDialog setListener(VideoAskListener listener) {
        this.listener = listener;
        return this;
    }

    public VideoAskDialog setTitle(String title) {
        this.title = StringUtil.isEmpty(title) ? "" : title;
        if (titleView != null) {
            titleView.setText(this.title);
            // An empty title makes the view invisible while keeping its space in the layout.
            if (StringUtil.isEmpty(this.title)) {
                titleView.setVisibility(View.INVISIBLE);
            }
        }
        return this;
    }

    public VideoAskDialog setConfirmText(String confirmText) {
        this.confirmText = StringUtil.isEmpty(confirmText) ? "" : confirmText;
        if (confirmView != null) {
            confirmView.setText(this.confirmText);
        }
        return this;
    }

    /**
     * Before onCreate, only the value is stored. After creation, the countdown restarts from the
     * new value.
     */
    public VideoAskDialog setCountdownSeconds(int seconds) {
        this.countdownSeconds = seconds;
        if (timeContainer != null) {
            startCountdown();
        }
        return this;
    }
    public VideoAskDialog setContent(String content) {
        this.content = StringUtil.isEmpty(content) ? "" : content;
        if (contentView != null) {
            contentView.setText(this.content);
            if (StringUtil.isEmpty(this.content)) {
                contentView.setVisibility(View.INVISIBLE);
            }
        }
        return this;
    }

   

    @Override
    public void onClick(View v) {
        // Dismisses for any click, then dispatches: the root area confirms with false, whereas
        // countdown expiry passes true, and the cancel container reports a cancel.
        dismiss();
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_root:
                listener.onConfirm(this, false);
                break;
            case R.id.fl_cancel:
                listener.onCancel(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_ask_info_style_2);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.CENTER);
            getWindow().setAttributes(layoutParams);
        }
        View rlRoot = findViewById(R.id.rl_root);
        View ivBg = findViewById(R.id.iv_bg);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        View llButtonGroup = findViewById(R.id.ll_button_group);
        cancelContainer = (ViewGroup) findViewById(R.id.fl_cancel);
        ViewGroup flConfirm = (ViewGroup) findViewById(R.id.fl_confirm);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(com.zalroro.ad.yzz.R.id.tv_confirm);
        timeContainer = (FrameLayout) findViewById(R.id.fl_time);
        timeView = (TextView) findViewById(R.id.tv_time);
        ViewGroup llContentGroup = (ViewGroup) findViewById(R.id.ll_content_group);

        RelativeLayout.LayoutParams ivBgParams = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
        ivBgParams.width = DensityUtil.getScreenWidth(getContext());
        // The background is screen-wide at a fixed aspect ratio. A 1080-pixel width gives a height
        // of 1124, a button bottom margin of 134 (12%) and a content top margin of 437 (38.9%).
        ivBgParams.height = (int) (ivBgParams.width * 1.041D);
        ivBg.setLayoutParams(ivBgParams);

        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) llButtonGroup.getLayoutParams();
        buttonParams.width = ivBgParams.width;
        buttonParams.bottomMargin = (int) (ivBgParams.height * 0.12D);
        llButtonGroup.setLayoutParams(buttonParams);

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) llContentGroup.getLayoutParams();
        contentParams.topMargin = (int) (ivBgParams.height * 0.389f);
        llContentGroup.setLayoutParams(contentParams);

        // Replays the values stored by setters called before creation. setCountdownSeconds starts
        // the countdown here because timeContainer now exists.
        setTitle(title);
        setContent(content);
        setConfirmText(confirmText);
        setCancelText(this.cancelText);
        setContent(content);
        setCountdownSeconds(countdownSeconds);

        rlRoot.setOnClickListener(this);
        cancelContainer.setOnClickListener(this);

        // Every dismissal path goes through this listener, which stops any pending tick.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelCountdown();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus sets paused, so the next tick returns without reposting and the chain ends.
        // Regaining focus posts one new tick a second later.
        if (!hasFocus) {
            if (countdownTask != null) {
                countdownTask.setPaused(true);
            }
        } else {
            if (countdownTask != null) {
                countdownTask.resumeCountdown();
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    // Ticks once per second; when the count reaches zero the dialog closes and confirms on its own.
    private class CountdownTask implements Runnable {

        /**
         * True while the window lacks focus. A paused run neither counts down nor reposts.
         */
        private boolean paused;

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        /**
         * Acts only when paused, so gaining focus while the chain is running does not start a
         * second chain.
         */
        public void resumeCountdown() {
            if (paused) {
                paused = false;
                handler.removeCallbacks(countdownTask);
                handler.postDelayed(countdownTask, 1000);
            }
        }

        @Override
        public void run() {
            if (paused) {
                return;
            }
            // For example, starting from 3, the next two ticks show 2 and 1, and the third tick
            // reaches 0, dismisses the dialog and confirms with true about three seconds after the
            // start.
            countdownSeconds--;
            if (countdownSeconds <= 0) {
                try {
                    // Checks isShowing and catches any failure, so a problem with dismissal cannot
                    // block the confirm call below.
                    if (isShowing()) {
                        dismiss();
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                if (listener != null) {
                    listener.onConfirm(VideoAskDialog.this, true);
                }
            } else {
                timeView.setText(String.valueOf(countdownSeconds));
                handler.postDelayed(countdownTask, 1000);
            }
        }
    }
}
